/*
 * Wraps the private network_prefs SharedPreferences in a lazily built singleton bound to
 * BaseApplication, giving boolean reads and writes for flags such as has_cronet_crash.
 */
package com.alvabex.android.common.businesslib.common.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

/**
 * Preferences of the network stack (for example has_cronet_crash).
 */
public class NetworkPrefs {
    private static volatile NetworkPrefs sInstance;
    private final SharedPreferences prefs;

    private NetworkPrefs(Context context) {
        prefs = context.getSharedPreferences("network_prefs", Context.MODE_PRIVATE);
    }

    public static NetworkPrefs getInstance() {
        // Double-checked locking on the volatile field builds the instance once even when first
        // calls race; BaseApplication.getInst() must already return the app when this first runs.
        if (sInstance == null) {
            synchronized (NetworkPrefs.class) {
                if (sInstance == null) {
                    sInstance = new NetworkPrefs(BaseApplication.getInst());
                }
            }
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }
}
