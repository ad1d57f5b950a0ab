// Stand-in for the plug-in runtime's entry class of the ad SDK (not served): it gives the host
// application and the plug-ins registered with it.
package com.bytedance.pangle;

import android.app.Application;

import com.bytedance.pangle.plugin.Plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Zeus {
    private static Application application;
    private static final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    public static void init(Application app) {
        application = app;
    }

    public static Application getAppApplication() {
        return application;
    }

    public static void registerPlugin(String pluginKey, Plugin plugin) {
        plugins.put(pluginKey, plugin);
    }

    /**
     * Returns null for a plug-in never registered.
     */
    public static Plugin getPlugin(String pluginKey) {
        return plugins.get(pluginKey);
    }
}
