// Stand-in for the ad SDK's download-engine system checks (not in the first commit).
package com.ss.android.socialbase.downloader.utils;

import android.content.ComponentName;
import android.content.Context;

public class SystemUtils {
    public static boolean checkServiceExists(Context context, String packageName, String className) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(packageName, className), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
