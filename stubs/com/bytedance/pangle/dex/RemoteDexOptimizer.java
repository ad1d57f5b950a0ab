// Stand-in for the plug-in runtime's dex optimiser in a separate process, of the ad SDK (not served).
package com.bytedance.pangle.dex;

final class RemoteDexOptimizer implements LoadStrategy.Strategy {
    /**
     * There is no optimiser process to hand the dex to, so it stays pending.
     */
    @Override
    public boolean tryOptimize(String dexPath, int version) {
        return false;
    }
}
