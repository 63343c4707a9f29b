/*
 * Reports whether the cronet plug-in can be used: false once release has been called, otherwise
 * whatever Mira reports.
 */
package com.alvabex.android.common.businesslib.common.network;

import com.bytedance.mira.Mira;

/**
 * Tracks the cronet network plug-in. Without it the app's requests go through OkHttp.
 */
public class CronetPluginManager {
    static final String CRONET_PLUGIN = "com.bytedance.ttnet.cronet";
    private static final CronetPluginManager sInstance = new CronetPluginManager();
    /**
     * Volatile so that a release on one thread is seen by checks on others; nothing resets it.
     */
    private volatile boolean released;

    public static CronetPluginManager getInstance() {
        return sInstance;
    }

    public boolean isCronetPluginInstalled() {
        if (released) {
            return false;
        }
        try {
            return Mira.isPluginInstalled(CRONET_PLUGIN);
        } catch (Throwable t) {
            // Any failure while querying Mira counts as not installed.
            return false;
        }
    }

    /**
     * Stops using the plug-in for the rest of this process.
     */
    public void release() {
        released = true;
    }
}
