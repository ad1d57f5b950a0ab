// Stand-in for the ad SDK's ROM exemption check (not in the first commit): a debuggable build is
// exempt from the ROM rules.
package com.ss.android.socialbase.appdownloader.environment;

import android.os.Build;

public class EnvironmentCheck {
    public static boolean isExempt() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
