// Stand-in for the plug-in runtime's global settings of the ad SDK (not served): every setting
// keeps its default.
package com.bytedance.pangle;

import java.io.File;

public final class GlobalParam {
    private static final GlobalParam INSTANCE = new GlobalParam();

    public static GlobalParam getInstance() {
        return INSTANCE;
    }

    /**
     * Background dex optimisation stays on.
     */
    public boolean isCloseBgDex2oat() {
        return false;
    }

    /**
     * Milliseconds to wait before pending dex files are optimised.
     */
    public long getDexOptDelayTime() {
        return 10_000L;
    }

    /**
     * No download directory is configured, so PathManager uses its own under the files dir.
     */
    public File getDownloadDir() {
        return null;
    }
}
