// Stand-in for the plug-in framework's loader (com.bytedance.mira.plugin.PluginLoader): the class loader
// of a loaded plug-in, or null while the plug-in is not loaded.
package com.bytedance.mira.plugin;

import com.bytedance.mira.core.PluginClassLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginLoader {
    private static final Map<String, PluginClassLoader> sLoaders = new ConcurrentHashMap<>();

    public static ClassLoader getPluginClassLoader(String packageName) {
        Plugin plugin = PluginManager.getInstance().getPlugin(packageName);
        if (plugin == null || !plugin.isActive()) {
            return null;
        }
        PluginClassLoader loader = sLoaders.get(packageName);
        if (loader == null) {
            loader = new PluginClassLoader(packageName, PluginLoader.class.getClassLoader());
            sLoaders.put(packageName, loader);
        }
        return loader;
    }
}
