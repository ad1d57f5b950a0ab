// Stand-in for the ad SDK's download log (not in the first commit).
package com.ss.android.downloadlib.jump;

import android.util.Log;

public class DownloadLogger {
    private static final String TAG = "DownloadLogger";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable e) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message), e);
    }
}
