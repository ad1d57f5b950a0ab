// Stand-in for the plug-in runtime's dex helpers of the ad SDK (not served).
package com.bytedance.pangle.dex;

import android.content.Context;
import android.content.SharedPreferences;

public final class DexFileUtils {
    /**
     * The dex files waiting for optimisation: path to plug-in version.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pending_dex_opt", Context.MODE_PRIVATE);
    }
}
