package api.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK wrapper's second splash style of the first network
 * (api.splash.Splash_API_TT_MORE). There is no ad network behind it: a load answers, on the main
 * thread, as a network with no ad to fill would.
 */
public final class Splash_API_TT_MORE {

    public static final int NO_FILL = -1;

    private static final Splash_API_TT_MORE INSTANCE = new Splash_API_TT_MORE();

    private Splash_API_TT_MORE() {
    }

    public static Splash_API_TT_MORE getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(Activity activity, String codeId, ViewGroup container, TTSplashListener listener) {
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
