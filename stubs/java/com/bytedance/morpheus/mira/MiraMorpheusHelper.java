// Stand-in for the plug-in download SDK's framework bridge (com.bytedance.morpheus.mira.MiraMorpheusHelper,
// obfuscated members): a() downloads every newer offered plug-in, b() one package from a fresh config,
// c() one package from the last config when it has it, a(String) tells whether the last config offers a
// newer version, a(d) adds a phase listener. The work is done by com.bytedance.morpheus.c.
package com.bytedance.morpheus.mira;

import com.bytedance.mira.pm.PluginPackageManager;
import com.bytedance.morpheus.mira.d.d;

public class MiraMorpheusHelper {
    public static void a() {
        com.bytedance.morpheus.c.downloadAll();
    }

    public static void a(d listener) {
        com.bytedance.morpheus.c.addPhaseListener(listener);
    }

    public static boolean a(String packageName) {
        com.bytedance.morpheus.mira.b.a plugin = com.bytedance.morpheus.mira.b.c.a().a(packageName);
        return plugin != null && plugin.b > PluginPackageManager.getInstalledPluginVersion(packageName);
    }

    public static void b(String packageName) {
        com.bytedance.morpheus.c.download(packageName, false);
    }

    public static void c(String packageName) {
        com.bytedance.morpheus.c.download(packageName, true);
    }
}
