// Stand-in for the plug-in runtime's environment info of the ad SDK (not served).
package com.bytedance.pangle.env;

import android.os.Build;

public final class EnvInfo {
    /**
     * Compiled code and native libraries differ per ABI, so they go in a sub-directory named after
     * the device's primary one.
     */
    public static String getSubDirName() {
        return Build.SUPPORTED_ABIS[0];
    }
}
