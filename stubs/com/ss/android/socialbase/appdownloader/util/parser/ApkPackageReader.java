// Stand-in for the ad SDK's APK parser (not in the first commit).
package com.ss.android.socialbase.appdownloader.util.parser;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class ApkPackageReader {
    public static PackageInfo parsePackageInfo(Context context, File file, int flags) {
        return context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), flags);
    }
}
