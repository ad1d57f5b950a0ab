// Stand-in for the plug-in runtime's second name for a pair, of the ad SDK (not served).
package com.bytedance.pangle.util;

public class PairValue<F, S> extends Pair<F, S> {
    public PairValue(F first, S second) {
        super(first, second);
    }
}
