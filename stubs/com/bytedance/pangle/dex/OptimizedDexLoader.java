// Stand-in for the plug-in runtime's dex optimiser before Oreo, of the ad SDK (not served).
package com.bytedance.pangle.dex;

import java.io.IOException;

import dalvik.system.DexFile;

final class OptimizedDexLoader implements LoadStrategy.Strategy {
    /**
     * Compiles the dex into an odex file beside it.
     */
    @Override
    public boolean tryOptimize(String dexPath, int version) {
        try {
            DexFile.loadDex(dexPath, dexPath + ".odex", 0).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
