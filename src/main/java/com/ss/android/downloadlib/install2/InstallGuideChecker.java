/*
 * Decides whether the install guide may be shown for an ad target. Every condition must hold: the
 * device brand check passes, the API level is below 29, a host install-guide config is present and
 * enabled, the per-ad setting equals 1, and the target is an ad.
 */
package com.ss.android.downloadlib.install2;

import android.os.Build;

import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;

public class InstallGuideChecker {
    private static short[] encoded = {7919, 7912, 7920, 7913, 7917, 7907, 7897, 7911, 7926, 7926, 7897, 7904, 7913, 7924,
            7915, 7897, 7908, 7911, 7909, 7917, 7905, 7924, 7913, 7923, 7912, 7906, 7897, 7925, 7921, 7919, 7922, 7909,
            7918};

    // XOR-decodes encoded[start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] cArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cArr);
    }

    public static boolean isInstallGuideAllowed(AdEventTarget adEventTarget) {
        // The conditions short-circuit left to right, so the per-ad setting is read only after the
        // device and config checks pass, and isAd is checked last.
        return RomUtils.isOppoBrand() && Build.VERSION.SDK_INT < 29 && AdDownloadHost.getInstallGuideConfig() != null
                && AdDownloadHost.getInstallGuideConfig().isEnabled() && DownloadSettingHelper.getSettingForAd(adEventTarget).optInt(decode(0, 33, 7814)) == 1 && adEventTarget.isAd();
    }
}
