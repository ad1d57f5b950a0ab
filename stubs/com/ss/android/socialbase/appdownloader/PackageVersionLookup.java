// Stand-in for the ad SDK's installed-package version lookup (not in the first commit).
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

public class PackageVersionLookup {
    /** The installed version of a package; null when it is not installed. */
    public static PackageVersion getPackageVersion(String packageName) {
        Context context = DownloadComponentManager.getAppContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return new PackageVersion(info.versionCode, info.versionName);
        } catch (Exception e) {
            return null;
        }
    }

    /** -1 when the package is not installed. */
    public static int getVersionCode(String packageName) {
        PackageVersion version = getPackageVersion(packageName);
        return version == null ? -1 : version.getVersionCode();
    }

    public static class PackageVersion implements ConfigEntries.Entry {
        private final int versionCode;
        private final String versionName;

        PackageVersion(int versionCode, String versionName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        @Override
        public String getFirstPart() {
            return String.valueOf(versionCode);
        }

        @Override
        public String getSecondPart() {
            return versionName;
        }
    }
}
