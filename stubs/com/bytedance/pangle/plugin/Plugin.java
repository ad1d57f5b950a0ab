// Stand-in for the plug-in runtime's plug-in record of the ad SDK (not served).
package com.bytedance.pangle.plugin;

import java.util.ArrayList;
import java.util.List;

public class Plugin {
    /**
     * File names of the host's native libraries the plug-in uses; they are copied in beside its own.
     */
    public final List<String> mSharedHostSos = new ArrayList<>();
}
