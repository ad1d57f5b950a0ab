package api.fullvideo;

/**
 * Stand-in for the ad SDK wrapper's full-screen video API (api.fullvideo.FullVideo_API_TT): only
 * the listener its callers implement.
 */
public final class FullVideo_API_TT {

    private FullVideo_API_TT() {
    }

    public interface TTFullVideoListener {
        void onError(int code, String message);

        void onFullScreenVideoCachedReady();

        void onObShow();

        void onVideoComplete();

        void onObVideoBarClick();

        void onObClose();

        void onSkippedVideo();
    }
}
