package api.splash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK wrapper's splash ad of the second network (api.splash.Splash_API_TX).
 * There is no ad network behind it: a load answers, on the main thread, as a network with no ad
 * to fill would.
 */
public final class Splash_API_TX {

    public static final String NO_FILL = "-1";

    private static final Splash_API_TX INSTANCE = new Splash_API_TX();

    private Splash_API_TX() {
    }

    public static Splash_API_TX getInstance() {
        return INSTANCE;
    }

    public void loadSplashTx(ViewGroup container, String codeId, TXSplashListener listener) {
        // Ignores container and codeId and always reports NO_FILL, where the real wrapper requests
        // an ad for codeId.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed(NO_FILL, "no ad to fill"));
    }

    public interface TXSplashListener {
        void onClick();

        void onDismissed();

        void onFailed(String errCode, String errMsg);

        void onLoaded();

        void onPresent();
    }
}
