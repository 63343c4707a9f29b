/*
 * Keeps one process-wide flag that onHookInstall sets from any instance, and logs the call.
 */
package com.alvabex.android.common.businesslib.plugin.opt;

import com.alvabex.android.common.businesslib.common.util.LogUtils;

/**
 * The plug-in framework's instrumentation hook. Plug-in activities are host classes here, so the
 * platform instrumentation can start them unchanged and onHookInstall only records the call.
 */
public class ProxyMiraInstrumentation {
    /**
     * Static and volatile, so a write from any instance on any thread is seen process-wide.
     */
    private static volatile boolean sInstalled;

    public void onHookInstall() {
        sInstalled = true;
        LogUtils.logToTags("xg_plugin", "Launch", "ProxyMiraInstrumentation installed");
    }
}
