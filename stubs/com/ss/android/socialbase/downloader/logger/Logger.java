// Stand-in for the ad SDK's download-engine log (not in the first commit).
package com.ss.android.socialbase.downloader.logger;

import android.util.Log;

public class Logger {
    public static boolean debug() {
        return Log.isLoggable("Downloader", Log.DEBUG);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable e) {
        Log.d(tag, String.valueOf(message), e);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
