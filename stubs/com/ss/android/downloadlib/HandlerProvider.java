// Stand-in for the ad SDK's main-thread handler holder (not in the first commit).
package com.ss.android.downloadlib;

import android.os.Handler;
import android.os.Looper;

public class HandlerProvider {
    private static final HandlerProvider INSTANCE = new HandlerProvider();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerProvider getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }
}
