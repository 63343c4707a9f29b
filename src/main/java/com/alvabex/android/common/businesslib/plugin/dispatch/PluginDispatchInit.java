/*
 * Registers one anonymous listener with MiraMorpheusHelper.a on the first call only. The listener
 * writes each package name and its raw phase number to the Plugin_Dispatcher log tag.
 */
package com.alvabex.android.common.businesslib.plugin.dispatch;

import com.alvabex.android.common.businesslib.common.util.LogUtils;
import com.bytedance.morpheus.mira.MiraMorpheusHelper;
import com.bytedance.morpheus.mira.d.d;

/**
 * Starts the plug-in download dispatcher once per process: from then on each downloaded (11000)
 * and installed (21000) plug-in is logged under the dispatcher tag.
 */
public class PluginDispatchInit {
    /**
     * Guarded by the class lock of start(); once true, every later call returns at once.
     */
    private static boolean sStarted;

    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        sStarted = true;
        MiraMorpheusHelper.a(new d() {
            @Override
            public void a(String packageName, int phase) {
                LogUtils.logToTags("Plugin_Dispatcher", "plugin " + packageName + " phase " + phase);
            }
        });
    }
}
