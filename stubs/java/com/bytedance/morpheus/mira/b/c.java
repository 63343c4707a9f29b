// Stand-in for the plug-in download SDK's config cache (com.bytedance.morpheus.mira.b.c, obfuscated):
// f() answers the plug-ins of the last config response.
package com.bytedance.morpheus.mira.b;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final c sInstance = new c();
    private volatile List<a> mPlugins = new ArrayList<>();

    public static c a() {
        return sInstance;
    }

    public List<a> f() {
        return new ArrayList<>(mPlugins);
    }

    public void a(List<a> plugins) {
        mPlugins = new ArrayList<>(plugins);
    }

    public a a(String packageName) {
        for (a plugin : mPlugins) {
            if (plugin.a.equals(packageName)) {
                return plugin;
            }
        }
        return null;
    }
}
