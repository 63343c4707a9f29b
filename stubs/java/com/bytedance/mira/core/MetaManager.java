// Stand-in for the plug-in framework's metadata store (com.bytedance.mira.core.MetaManager). Remembers
// the host version code seen last in the "mira_meta" prefs; a different one means the host was updated.
package com.bytedance.mira.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.mira.Mira;

public class MetaManager {
    private static final MetaManager sInstance = new MetaManager();

    public static MetaManager getInst() {
        return sInstance;
    }

    public synchronized boolean isHostUpdate(int hostVersionCode) {
        SharedPreferences prefs = Mira.getAppContext().getSharedPreferences("mira_meta", Context.MODE_PRIVATE);
        int last = prefs.getInt("host_version_code", -1);
        if (last != hostVersionCode) {
            prefs.edit().putInt("host_version_code", hostVersionCode).apply();
        }
        return last != -1 && last != hostVersionCode;
    }
}
