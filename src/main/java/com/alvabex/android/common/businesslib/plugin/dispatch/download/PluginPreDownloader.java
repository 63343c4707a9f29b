/*
 * Holds no state and does nothing but write one log line, so start() may run any number of times,
 * in any order.
 */
package com.alvabex.android.common.businesslib.plugin.dispatch.download;

import com.alvabex.android.common.businesslib.common.util.LogUtils;

/**
 * Pre-download step of the plug-in dispatcher. The auto download that runs just before it already
 * fetches every newer plug-in the config server offers, so it only logs.
 */
public class PluginPreDownloader {

    public static void start() {
        LogUtils.logToTags("xg_plugin", "Plugin_Dispatcher", "PluginPreDownloader.start");
    }
}
