// Stand-in for the ad SDK's device facts for reports (not in the first commit).
package com.ss.android.socialbase.appdownloader.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class SystemInfoUtils {
    public static String getSystemName() {
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemDetail() {
        return Build.DISPLAY;
    }

    public static int getSystemLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** Whether battery saver is on. */
    public static boolean isModeEnabled(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isPowerSaveMode();
    }

    /** Whether developer options are on. */
    public static boolean isSettingEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    /** Whether the device runs 64-bit code. */
    public static boolean isFeatureEnabled() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /** Whether this is a debuggable build. */
    public static boolean isSystemFlagSet() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
