package com.zenvivel.toutiaolibrary;

import android.content.Context;

/**
 * Stand-in for the maker's holder of the ad SDK's initialisation (TTManagerHolder). There is no
 * SDK to start: doInit only records that the app asked for it, which is what getInitSuccess
 * reports.
 */
public final class TTManagerHolder {

    private static boolean initSuccess;

    private TTManagerHolder() {
    }

    public static void doInit(Context context, String appId, boolean debug, boolean useTextureView,
                              boolean allowShowNotify, boolean allowShowPageWhenScreenLock,
                              boolean supportMultiProcess, boolean asyncInit) {
        initSuccess = true;
    }

    public static boolean getInitSuccess() {
        return initSuccess;
    }
}
