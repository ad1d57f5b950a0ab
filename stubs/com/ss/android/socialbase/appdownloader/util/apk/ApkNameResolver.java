// Stand-in for the ad SDK's APK label reader (not in the first commit): the app name an APK file
// declares.
package com.ss.android.socialbase.appdownloader.util.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class ApkNameResolver {
    public static String resolveName(Context context, PackageInfo packageInfo, String path) {
        if (context == null || packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo info = packageInfo.applicationInfo;
        info.sourceDir = path;
        info.publicSourceDir = path;
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? null : label.toString();
    }
}
