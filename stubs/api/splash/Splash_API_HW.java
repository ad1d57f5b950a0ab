package api.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK wrapper's splash ad of the phone maker's ad network
 * (api.splash.Splash_API_HW). There is no ad network behind it: a load answers, on the main
 * thread, as a network with no ad to fill would.
 */
public final class Splash_API_HW {

    public static final int NO_FILL = -1;

    private static final Splash_API_HW INSTANCE = new Splash_API_HW();

    private Splash_API_HW() {
    }

    public static Splash_API_HW getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(Activity activity, String codeId, ViewGroup container, int logoRes,
                           HWSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }

    public interface HWSplashListener {
        void onClicked();

        void onError(int code, String message);

        void onLoaded();

        void onShow();

        void onTimeOver();
    }
}
