// Stand-in for the ad SDK's install-state check (not in the first commit): an ad whose app is on
// the device in the wanted version or newer counts as completed.
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.downloadad.api.model.DownloadAdInfo;

public class InstallStatusChecker {
    private static final InstallStatusChecker INSTANCE = new InstallStatusChecker();

    public static InstallStatusChecker getInstance() {
        return INSTANCE;
    }

    public void check(int versionCode, int installedVersion, DownloadAdInfo adInfo) {
        if (adInfo != null && installedVersion > 0 && installedVersion >= versionCode) {
            adInfo.setCompleted(true);
            AdEventReporter.getInstance().report(adInfo);
        }
    }
}
