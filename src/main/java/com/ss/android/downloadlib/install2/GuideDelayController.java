/*
 * Reads per-ad guide settings and runs the foreground guide flow for an ad download.
 * notifyForegroundState tries to bring the app forward on API 29 and later when it is in the
 * background. It marks the ad hidden if that succeeded, reports the result, and starts
 * scheduleCheck, which polls for the package and sends one event once it is installed. If the app
 * is still in the background, a one-shot listener waits for the next foreground event. It then
 * compares the elapsed time against the delay and timeout settings and either does nothing, sends
 * a timeout event, or marks the ad hidden, sends an event, reports true and restarts polling.
 */
package com.ss.android.downloadlib.install2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.TaskExecutor;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.socialbase.downloader.common.AppStatusManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideDelayController {
    private static short[] encoded = {1992, 2009, 2009, 2038, 1989, 1984, 1991, 1986, 2038, 1994, 1985, 1996, 1994, 1986,
            2038, 1997, 1996, 1989, 1992, 2000, 2635, 2650, 2650, 2677, 2630, 2627, 2628, 2625, 2677, 2629, 2650, 2654,
            2677, 2649, 2653, 2627, 2654, 2633, 2626, 2419, 2402, 2402, 2381, 2430, 2427, 2428, 2425, 2381, 2429, 2402,
            2406, 2381, 2416, 2419, 2417, 2425, 2381, 2406, 2427, 2431, 2423, 2381, 2430, 2427, 2431, 2427, 2406, 5772,
            5789, 5789, 5810, 5761, 5764, 5763, 5766, 5810, 5762, 5789, 5785, 5810, 5769, 5764, 5772, 5761, 5762, 5770,
            5810, 5790, 5786, 5764, 5785, 5774, 5765, 9703, 9718, 9718, 9689, 9706, 9711, 9704, 9709, 9689, 9705, 9718,
            9714, 9689, 9711, 9704, 9717, 9714, 9703, 9706, 9706, 9689, 9717, 9713, 9711, 9714, 9701, 9710, 4341, 4324,
            4324, 4299, 4344, 4349, 4346, 4351, 4299, 4343, 4348, 4337, 4343, 4351, 4299, 4343, 4347, 4321, 4346, 4320,
            4197, 4212, 4212, 4187, 4200, 4205, 4202, 4207, 4187, 4199, 4204, 4193, 4199, 4207, 4187, 4208, 4205, 4201,
            4193, 4203, 4209, 4208, 6804, 6789, 6789, 6826, 6809, 6812, 6811, 6814, 6826, 6810, 6789, 6785, 6826, 6812,
            6811, 6787, 6810, 6814, 6800, 6826, 6790, 6786, 6812, 6785, 6806, 6813};
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // XOR-decodes encoded[start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] cArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cArr);
    }

    private static int getCheckDelaySeconds(DownloadAdInfo downloadAdInfo) {
        // Seconds between install polls for this ad, defaulting to 1. scheduleCheck multiplies the
        // value by 1000.
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(0, 20, 1961), 1);
    }

    // Polls until the app is installed, reporting once it is; gives up after i attempts
    static void scheduleCheck(final DownloadAdInfo downloadAdInfo, final int i) {
        // i counts the remaining polls. Zero or less ends the chain, so a non-positive maximum
        // check count sends nothing.
        if (i <= 0) {
            return;
        }
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            private final short[] encoded = {-21067, -21068, -21068, -21087, -21059, -21064, -21057, -21062, -21106, -21086,
                    -21058, -21084, -21085, -21070, -21068, -25892, -25891, -25891, -25912, -25900, -25903, -25898,
                    -25901, -25881, -25909, -25907, -25893, -25893, -25891, -25909, -25909, -25881, -25974};

            @Override
            public void run() {
                // Once the package is installed, sends one event whose payload encodes hidden as 1
                // and visible as 2, then ends the chain.
                if (AppUtils.isAppInstalled(downloadAdInfo.getPackageName())) {
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.putOpt(decode(0, 15, -21039), downloadAdInfo.getHidden() ? 1 : 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdEventSender.getInstance().sendEventWithLabel(decode(15, 33, -25928), jSONObject, downloadAdInfo);
                    return;
                }
                // If the package is not yet installed, reschedules with one fewer attempt. With 10
                // attempts and a 1-second delay, ten checks run over about ten seconds before the
                // chain stops silently.
                GuideDelayController.scheduleCheck(downloadAdInfo, i - 1);
            }

            private String decode(int start, int end, int key) {
                char[] cArr = new char[end - start];
                for (int j = 0; j < end - start; j++) {
                    cArr[j] = (char) (encoded[start + j] ^ key);
                }
                return new String(cArr);
            }
        }, getCheckDelaySeconds(downloadAdInfo) * 1000);
    }

    static int getMaxCheckTimes(DownloadAdInfo downloadAdInfo) {
        // Defaults to 10 polling attempts.
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(120, 140, 4244), 10);
    }

    static long getTimeoutMillis(DownloadAdInfo downloadAdInfo) {
        // Defaults to 300000 ms, which is five minutes, measured from the start of the background
        // wait.
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optLong(decode(140, 162, 4100), 300000L);
    }

    public static boolean isCheckEnabled(DownloadAdInfo downloadAdInfo) {
        // True only for a stored value of exactly 1.
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(162, 188, 6901)) == 1;
    }

    public static boolean isBackgroundEnabled(DownloadAdInfo downloadAdInfo) {
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(93, 120, 9606)) == 1;
    }

    public static boolean isGuideEnabled(DownloadAdInfo downloadAdInfo) {
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(20, 39, 2602)) == 1;
    }

    public static boolean isImmediateEnabled(DownloadAdInfo downloadAdInfo) {
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(67, 93, 5869)) == 1;
    }

    public static long getDelayMillis(DownloadAdInfo downloadAdInfo) {
        // A null ad gets the same 3-second default as a missing setting. The setting is in
        // seconds, so 3 becomes 3000 ms.
        if (downloadAdInfo == null) {
            return 3000L;
        }
        return DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(39, 67, 2322), 3) * 1000;
    }

    public static void notifyForegroundState(final DownloadAdInfo downloadAdInfo, final ClickCallback foregroundCallback) {
        boolean isAppForeground = AppStatusManager.getInstance().isAppForeground();
        // The move to the foreground is attempted only when the app is in the background on API 29
        // or later.
        if (!isAppForeground && Build.VERSION.SDK_INT >= 29) {
            AppUtils.bringAppToForeground();
        }
        boolean isAppForeground2 = AppStatusManager.getInstance().isAppForeground();
        // z is true only when the app was in the background before the attempt and is in the
        // foreground after it, meaning the move succeeded.
        boolean z = (isAppForeground || !isAppForeground2) ? false : true;
        if (downloadAdInfo != null) {
            downloadAdInfo.setHidden(z);
        }
        // The result is reported before the null check, so a null ad still gets a result but no
        // polling and no listener.
        foregroundCallback.onResult(z);
        if (downloadAdInfo == null) {
            return;
        }
        final int maxCheckTimes = getMaxCheckTimes(downloadAdInfo);
        // Polling starts right away, whether or not the move worked.
        scheduleCheck(downloadAdInfo, maxCheckTimes);
        // If the app is in the foreground after the attempt, there is nothing to wait for.
        if (isAppForeground2) {
            return;
        }
        // Marks the start of the wait. The next foreground event measures elapsed time from this
        // point.
        final long currentTimeMillis = System.currentTimeMillis();
        AppStatusManager.getInstance().registerAppSwitchListener(new AppStatusManager.AppStatusChangeListener() {
            @Override
            public void onAppBackground() {
            }

            @Override
            public void onAppForeground() {
                // Unregistering on the first foreground event makes the rest run once per
                // notifyForegroundState call.
                AppStatusManager.getInstance().unregisterAppSwitchListener(this);
                TaskExecutor.getInstance().execute(new Runnable() {
                    private final short[] encoded = {-16557, -16558, -16558, -16569, -16549, -16546, -16551, -16548, -16536, -16557, -16558,
                            -16549, -16554, -16562, -16536, -16573, -16546, -16550, -16558, -16552, -16574, -16573, -23996, -23995,
                            -23995, -23984, -23988, -23991, -23986, -23989, -23937, -23996, -23995, -23988, -23999, -23975, -23937,
                            -23991, -23986, -23978, -23985, -23989, -23995};

                    @Override
                    public void run() {
                        boolean installed = AppUtils.isAppInstalled(downloadAdInfo.getPackageName());
                        long delayMillis = GuideDelayController.getDelayMillis(downloadAdInfo);
                        // Exits when the app is installed and the wait exceeded the delay. With a
                        // 3000 ms delay and the app installed, a return after 5000 ms ends here,
                        // while a return after 2000 ms continues.
                        if (installed && delayMillis < System.currentTimeMillis() - currentTimeMillis) {
                            return;
                        }
                        long timeoutMillis = GuideDelayController.getTimeoutMillis(downloadAdInfo);
                        long currentTimeMillis2 = System.currentTimeMillis();
                        // Past the timeout, sends a single event and stops without calling back.
                        if (currentTimeMillis2 - currentTimeMillis > timeoutMillis) {
                            AdEventSender.getInstance().sendEvent(decode(0, 22, -16585), downloadAdInfo);
                            return;
                        }
                        // Within the timeout, marks the ad hidden, sends an event, and reports
                        // true a second time to the same callback. It then starts a fresh polling
                        // chain alongside any chain still running from the first call.
                        downloadAdInfo.setHidden(true);
                        AdEventSender.getInstance().sendEvent(decode(22, 43, -24032), downloadAdInfo);
                        foregroundCallback.onResult(true);
                        GuideDelayController.scheduleCheck(downloadAdInfo, GuideDelayController.getMaxCheckTimes(downloadAdInfo));
                    }

                    private String decode(int start, int end, int key) {
                        char[] cArr = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            cArr[i] = (char) (encoded[start + i] ^ key);
                        }
                        return new String(cArr);
                    }
                });
            }
        });
    }
}
