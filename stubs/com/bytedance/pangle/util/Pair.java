// Stand-in for the plug-in runtime's pair of the ad SDK (not served): the platform's pair.
package com.bytedance.pangle.util;

public class Pair<F, S> extends android.util.Pair<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }
}
