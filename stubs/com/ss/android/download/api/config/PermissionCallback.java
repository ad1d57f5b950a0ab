// Stand-in for the ad SDK's permission callback (not in the first commit).
package com.ss.android.download.api.config;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
