package api.express;

/**
 * Stand-in for the ad SDK wrapper's express (feed) ad API (api.express.PreloadExpress_API_TT):
 * only the listeners its callers implement.
 */
public final class PreloadExpress_API_TT {

    private PreloadExpress_API_TT() {
    }

    public interface TTExpressLoadListener {
        void onError(int code, String message);

        void onLoad(int count);
    }

    public interface TTExpressInteractionListener {
        void onError(int code, String message);

        void onObShow(int type);

        void onObClicked(int type);

        void onRenderSuccess();
    }
}
