/*
 * Callback pair for plugin events: load completed, and first-install outcome with a success flag.
 */
package com.alvabex.hostcommon.proxy.utils;

public interface PluginListener {
    void onPluginLoaded(String pluginName);
    void onPluginFirstInstallResult(String pluginName, boolean success);
}
