// Stand-in for the plug-in framework's per-plug-in key-value store (com.bytedance.mira.core.KVManager).
// Per-plug-in host-update flags live in the "mira_kv" prefs as "host_update_<package>" = host version.
package com.bytedance.mira.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.mira.Mira;

public class KVManager {
    private static final KVManager sInstance = new KVManager();

    public static KVManager getInst() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return Mira.getAppContext().getSharedPreferences("mira_kv", Context.MODE_PRIVATE);
    }

    public boolean hasHostUpdateFlag(String packageName) {
        return prefs().contains("host_update_" + packageName);
    }

    public boolean isHostUpdate(String packageName, int hostVersionCode) {
        return prefs().getInt("host_update_" + packageName, hostVersionCode) != hostVersionCode;
    }
}
