// Stand-in for the ad SDK's installed-version check result (not in the first commit).
package com.ss.android.downloadlib.addownload.model;

public class VersionInfo {
    private final boolean installed;
    private final int installedVersion;

    public VersionInfo(boolean installed, int installedVersion) {
        this.installed = installed;
        this.installedVersion = installedVersion;
    }

    /** Installed in the model's version or a newer one. */
    public boolean isInstalled() {
        return installed;
    }

    public int getInstalledVersion() {
        return installedVersion;
    }
}
