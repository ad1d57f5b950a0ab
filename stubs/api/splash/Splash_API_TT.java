package api.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK wrapper's splash ad of the first network (api.splash.Splash_API_TT).
 * There is no ad network behind it: a load answers, on the main thread, as a network with no ad
 * to fill would.
 */
public final class Splash_API_TT {

    public static final int NO_FILL = -1;

    private static final Splash_API_TT INSTANCE = new Splash_API_TT();

    private Splash_API_TT() {
    }

    public static Splash_API_TT getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(Activity activity, String codeId, ViewGroup container, int timeoutSeconds,
                           TTSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }

    public interface TTSplashListener {
        void onClicked();

        void onError(int code, String message);

        void onLoaded();

        void onShow();

        void onTimeOver();
    }
}
