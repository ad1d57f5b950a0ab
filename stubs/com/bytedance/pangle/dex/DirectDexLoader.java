// Stand-in for the plug-in runtime's dex optimiser for Oreo on, of the ad SDK (not served).
package com.bytedance.pangle.dex;

import java.io.File;

import dalvik.system.DexClassLoader;

final class DirectDexLoader implements LoadStrategy.Strategy {
    /**
     * Loading the dex in a class loader has the platform compile it beside the dex.
     */
    @Override
    public boolean tryOptimize(String dexPath, int version) {
        if (!new File(dexPath).isFile()) {
            return false;
        }
        new DexClassLoader(dexPath, null, null, DirectDexLoader.class.getClassLoader());
        return true;
    }
}
