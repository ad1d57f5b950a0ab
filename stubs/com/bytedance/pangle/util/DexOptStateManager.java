// Stand-in for the plug-in runtime's record of optimised dex files, of the ad SDK (not served): kept
// in memory.
package com.bytedance.pangle.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DexOptStateManager {
    private static final DexOptStateManager INSTANCE = new DexOptStateManager();
    private final Map<String, Integer> optimized = new ConcurrentHashMap<>();

    public static DexOptStateManager getInstance() {
        return INSTANCE;
    }

    public void updateDexOptState(String dexPath, int version, boolean done) {
        if (done) {
            optimized.put(dexPath, version);
        } else {
            optimized.remove(dexPath);
        }
    }
}
