// Stand-in for the plug-in runtime's logger of the ad SDK (not served): logs through android.util.Log;
// what the runtime would report is logged as an error.
package com.bytedance.pangle.log;

import android.util.Log;

public final class ZeusLogger {
    private static final String TAG = "ZeusLogger";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void errReport(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errReport(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
