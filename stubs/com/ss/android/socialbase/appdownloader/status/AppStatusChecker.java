// Stand-in for the ad SDK's app-state check (not in the first commit): whether the app is in the
// foreground.
package com.ss.android.socialbase.appdownloader.status;

import com.ss.android.socialbase.downloader.common.AppStatusManager;

public class AppStatusChecker {
    public static boolean isEnabled() {
        return AppStatusManager.getInstance().isAppForeground();
    }
}
