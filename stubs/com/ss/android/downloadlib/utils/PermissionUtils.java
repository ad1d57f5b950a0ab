// Stand-in for the ad SDK's permission check (not in the first commit).
package com.ss.android.downloadlib.utils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ss.android.downloadlib.addownload.AdDownloadHost;

public class PermissionUtils {
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AdDownloadHost.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
