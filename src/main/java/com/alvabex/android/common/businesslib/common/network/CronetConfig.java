/*
 * Exposes the preload_cronet_plugin setting as an int, read from AppSettings again on every call.
 */
package com.alvabex.android.common.businesslib.common.network;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;

/**
 * Cronet switches read from the app settings.
 */
public class CronetConfig {

    /** Whether the Cronet plug-in is injected ahead of use (setting preload_cronet_plugin). */
    public static class OpaqueInjection {
        public static int getValue() {
            return AppSettings.getInstance().preloadCronetPlugin.get();
        }
    }
}
