/*
 * Shows the install guide and retries once the app returns to the foreground. If the app is in the
 * background on API 29 or later, it first calls JsonUtils.bringAppToFront. If that call moves the
 * app to the foreground, the ad is marked hidden. The callback always runs once right away. If the
 * app is still in the background, a one-shot listener waits for the next foreground switch; it
 * then marks a not-yet-installed ad resumable, sends an event and runs the callback a second time.
 * The callback must be non-null, while adInfo may be null.
 */
package com.ss.android.downloadlib.install2;

import android.os.Build;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.guide.install.InstallGuideCallback;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.downloader.common.AppStatusManager;
import com.ss.android.socialbase.downloader.logger.Logger;

public class InstallGuideHelper {
    private static short[] ENCODED = {9320, 9305, 9305, 9312, 9287, 9306, 9309, 9288, 9285, 9285, 9318, 9305, 9309, 9280, 9284, 9280, 9306, 9292, 9313, 9292, 9285, 9305, 9292, 9307, 9220, 9220, 9239, 9280, 9306, 9320, 9305, 9305, 9327, 9286, 9307, 9292, 9294, 9307, 9286, 9308, 9287, 9293, 9338, 9292, 9290, 9286, 9287, 9293, 9235, 9235, 9235, 1078, 1031, 1031, 1086, 1049, 1028, 1027, 1046, 1051, 1051, 1080, 1031, 1027, 1054, 1050, 1054, 1028, 1042, 1087, 1042, 1051, 1031, 1042, 1029};

    public static void showInstallGuide(final DownloadAdInfo adInfo, final InstallGuideCallback callback) {
        // Read before the bring-to-front attempt, so the code can tell whether that attempt
        // changed the state.
        boolean wasForeground = AppStatusManager.getInstance().isAppForeground();
        if (!wasForeground && Build.VERSION.SDK_INT >= 29)
            JsonUtils.bringAppToFront();
        boolean isForeground = AppStatusManager.getInstance().isAppForeground();
        // Hidden is set only when the app went from background to foreground during this call, and
        // only for a non-null ad.
        if (!wasForeground && isForeground && adInfo != null)
            adInfo.setHidden(true);
        // Runs in every case, before any listener is registered.
        callback.onComplete();
        // Logs a decoded prefix followed by the foreground flag as true or false.
        String message = decode(0, 51, 9257) + isForeground;
        Logger.d(decode(51, 75, 1143), message);
        // still in the background: wait for the app to come back to the foreground
        if (!isForeground)
            AppStatusManager.getInstance().registerAppSwitchListener(new AppStatusManager.AppStatusChangeListener() {
                // Encoded strings for the listener's log lines and event name.
                private static short[] ENCODED = {16360, 16345, 16345, 16352, 16327, 16346, 16349, 16328, 16325, 16325, 16358, 16345, 16349, 16320, 16324, 16320, 16346, 16332, 16353, 16332, 16325, 16345, 16332, 16347, 3662, 3711, 3711, 3654, 3681, 3708, 3707, 3694, 3683, 3683, 3648, 3711, 3707, 3686, 3682, 3686, 3708, 3690, 3655, 3690, 3683, 3711, 3690, 3709, 3618, 3618, 3633, 3680, 3681, 3662, 3711, 3711, 3657, 3680, 3709, 3690, 3688, 3709, 3680, 3706, 3681, 3691, 14464, 14471, 14490, 14493, 14472, 14469, 14469, 14518, 14477, 14476, 14469, 14472, 14480, 14518, 14464, 14471, 14495, 14470, 14466, 14476};

                @Override
                public void onAppForeground() {
                    Logger.d(decode(0, 24, 16297), decode(24, 66, 3599));
                    // Unregisters first, so later foreground switches never run this again.
                    AppStatusManager.getInstance().unregisterAppSwitchListener(this);
                    // Nothing more happens if the ad info is null or the package is already
                    // installed.
                    if (adInfo != null && !JsonUtils.isInstalled(adInfo)) {
                        // Only a non-null, not-installed ad is marked resumable before the event
                        // and the second callback.
                        adInfo.setResumable(true);
                        AdEventSender.getInstance().sendEvent(decode(66, 86, 14569), adInfo);
                        callback.onComplete();
                    }
                }

                // XOR-decodes ENCODED[start, end) with the given key
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++)
                        chars[i] = (char)(ENCODED[start + i] ^ key);
                    return new String(chars);
                }

                @Override
                public void onAppBackground() {}
            });
    }

    // XOR-decodes ENCODED[start, end) with the given key
    private static String decode(int start, int end, int key) {
        // Returns end minus start chars, each made from ENCODED[start + i] XOR key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char)(ENCODED[start + i] ^ key);
        return new String(chars);
    }
}
