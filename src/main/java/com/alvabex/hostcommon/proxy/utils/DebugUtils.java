/*
 * Debug and configuration facade. String and boolean settings are read from and written to the
 * ConfigStore singleton. Debug, build and channel checks, the host IP, app restart and process
 * kill forward to ConfigGate. Nothing is cached here, so each call reflects the current state of
 * those classes.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.common.network.CronetConfig;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;

public class DebugUtils {
    @NewProxy(version = 313)
    public static void putString(String key, String value) {
        ConfigStore.getInstance().putString(key, value);
    }

    @NewProxy(version = 313)
    public static String getString(String key, String defaultValue) {
        // defaultValue is passed through, so ConfigStore decides when it is returned.
        return ConfigStore.getInstance().getString(key, defaultValue);
    }

    @NewProxy(version = 313)
    public static void putBoolean(String key, Boolean value) {
        ConfigStore.getInstance().putBoolean(key, value);
    }

    /**
     * Takes and returns a boxed Boolean; unboxing a null result into a boolean throws
     * NullPointerException.
     */
    @NewProxy(version = 313)
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        return ConfigStore.getInstance().getBoolean(key, defaultValue);
    }

    @NewProxy(version = 313)
    public static boolean isDebugMode() {
        return com.alvabex.android.common.businesslib.common.util.ConfigGate.isDebugMode();
    }

    @NewProxy(version = 313)
    public static boolean isBuildDebug() {
        return com.alvabex.android.common.businesslib.common.util.ConfigGate.isBuildDebug();
    }

    @NewProxy(version = 313)
    public static boolean isTestChannel() {
        return com.alvabex.android.common.businesslib.common.util.ConfigGate.isTestChannel();
    }

    @NewProxy(version = 313)
    public static void restartApp(String packageName) {
        com.alvabex.android.common.businesslib.common.util.ConfigGate.restartApp(packageName);
    }

    @NewProxy(version = 313)
    public static String getHostIP() {
        return com.alvabex.android.common.businesslib.common.util.ConfigGate.getHostIP();
    }

    @NewProxy(version = 313)
    public static void killProcess() {
        com.alvabex.android.common.businesslib.common.util.ConfigGate.killProcess();
    }

    @NewProxy(version = 452)
    public static int getCronetOpaqueInjected() {
        // Reads CronetConfig.OpaqueInjection afresh on every call.
        return CronetConfig.OpaqueInjection.getValue();
    }
}
