/*
 * Stateless: init only logs the application's package name.
 */
package com.alvabex.android.common.businesslib.plugin.init;

import android.app.Application;

import com.alvabex.android.common.businesslib.common.util.LogUtils;

/**
 * Main-process plug-in setup that runs before Mira.init. The plug-in classes are on the host's
 * class path here, so there is nothing to prepare beyond the log line.
 */
public class MainProcessPluginInit {

    /**
     * The application must be non-null, since its package name is read for the log line.
     */
    public static void init(Application application) {
        LogUtils.logToTags("xg_plugin", "Launch", "MainProcessPluginInit.init " + application.getPackageName());
    }
}
