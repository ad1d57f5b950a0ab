// Stand-in for the plug-in runtime's platform checks of the ad SDK (not served): plain version checks.
package com.bytedance.pangle.util;

import android.os.Build;

public final class SystemChecker {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * ART (Lollipop on) keeps compiled code per ABI, so odex and so files go in a sub-directory per ABI.
     */
    public static boolean needsEnvSubDir() {
        return isLollipopOrLater();
    }

    /**
     * The stand-in has no separate optimiser process.
     */
    public static boolean useRemoteDexOptimizer() {
        return false;
    }

    /**
     * Before Oreo a class loader compiles a dex into the directory it is given.
     */
    public static boolean useOptimizedDexLoader() {
        return isLollipopOrLater() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * From Oreo a class loader compiles a dex beside it and ignores any directory it is given.
     */
    public static boolean useDirectDexLoader() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
