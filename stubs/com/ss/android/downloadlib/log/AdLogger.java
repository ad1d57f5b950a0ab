// Stand-in for the ad SDK's module log (not in the first commit): messages go to the platform
// log, exceptions to the host's monitor.
package com.ss.android.downloadlib.log;

import android.util.Log;

import com.ss.android.downloadlib.addownload.AdDownloadHost;

public class AdLogger {
    private static final String TAG = "AdLogger";
    private static final AdLogger INSTANCE = new AdLogger();

    public static AdLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void log(Throwable e, String message) {
        reportException(e, message);
    }

    public void log(boolean condition, String message) {
        check(condition, message);
    }

    public void logException(Throwable e, String message) {
        reportException(e, message);
    }

    public void report(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public void reportError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public void reportWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public void reportException(Throwable e, String message) {
        AdDownloadHost.getMonitor().reportException(e, message);
    }

    /** Logs the message when the condition does not hold. */
    public void check(boolean condition, String message) {
        if (!condition) {
            Log.w(TAG, String.valueOf(message));
        }
    }
}
