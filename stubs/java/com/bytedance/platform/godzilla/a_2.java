// Stand-in for the godzilla crash-protection SDK entry (com.bytedance.platform.godzilla, the class
// the code writes as a_2). Its builder collects plug-ins, a(config) makes the runner, and a() starts
// it. Plain: the plug-ins are native crash guards that can't be had; starting them logs them.
package com.bytedance.platform.godzilla;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class a_2 {
    private static final List<Object> sStarted = Collections.synchronizedList(new ArrayList<Object>());

    public static final class a {
        private final Context context;
        private final List<Object> plugins = new ArrayList<>();

        public a(Context context) {
            this.context = context;
        }

        public a a(Object plugin) {
            plugins.add(plugin);
            return this;
        }

        public b a() {
            return new b(context, plugins);
        }
    }

    public static final class b {
        final Context context;
        final List<Object> plugins;

        b(Context context, List<Object> plugins) {
            this.context = context;
            this.plugins = new ArrayList<>(plugins);
        }
    }

    public static final class c {
        private final b config;

        c(b config) {
            this.config = config;
        }

        public void a() {
            for (Object plugin : config.plugins) {
                Log.d("Godzilla", "start " + plugin.getClass().getName());
                sStarted.add(plugin);
            }
        }
    }

    public static c a(b config) {
        return new c(config);
    }

    public static List<Object> getStartedPlugins() {
        return sStarted;
    }
}
