// Stand-in for the ad SDK's installed-app check (not in the first commit).
package com.ss.android.downloadlib.addownload.install;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadHost;

public class InstalledAppChecker {
    private static final InstalledAppChecker INSTANCE = new InstalledAppChecker();

    public static InstalledAppChecker getInstance() {
        return INSTANCE;
    }

    public boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            AdDownloadHost.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
