package api.splash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK wrapper's splash ad of the fourth network (api.splash.Splash_API_KS).
 * There is no ad network behind it: a load answers, on the main thread, as a network with no ad
 * to fill would.
 */
public final class Splash_API_KS {

    public static final int NO_FILL = -1;

    private static final Splash_API_KS INSTANCE = new Splash_API_KS();

    private Splash_API_KS() {
    }

    public static Splash_API_KS getInstance() {
        return INSTANCE;
    }

    public void loadSplashKS(ViewGroup container, long posId, KSSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed(NO_FILL, "no ad to fill"));
    }

    public interface KSSplashListener {
        void onDownloadTipsCancel();

        void onClick();

        void onDismissed();

        void onDownloadTipsDismiss();

        void onDownloadTipsShow();

        void onFailed(int code, String message);

        void onLoaded();

        void onPresent();

        void onSkipped();
    }
}
