// Stand-in for the ad SDK's app helpers (not in the first commit).
package com.ss.android.downloadlib.jump;

import com.ss.android.downloadlib.addownload.AdDownloadHost;

public class AppUtils {
    public static boolean isAppInstalled(String packageName) {
        return JsonUtils.isInstalled(AdDownloadHost.getContext(), packageName);
    }

    public static void bringAppToForeground() {
        JsonUtils.bringAppToFront();
    }
}
