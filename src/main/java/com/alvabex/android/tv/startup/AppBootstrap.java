/*
 * Runs the main process's own startup once: the synchronized init checks and sets the flag, then
 * installs the service hooks and starts CastSyncSDKManager. isInited reads the volatile flag
 * without taking the lock.
 */
package com.alvabex.android.tv.startup;

import com.alvabex.android.tv.connection.CastSyncSDKManager;
import com.alvabex.android.tv.hook.ServiceHookInstaller;
import com.bytedance.common.utility.Logger;

/**
 * The TV host's own main-process start, after the shared launch steps. It runs once per process.
 */
public class AppBootstrap {

    private static volatile boolean sInited;

    public static synchronized void init() {
        if (sInited) {
            return;
        }
        // The flag is set before the hooks and the SDK start, so if either of them throws, init
        // still counts as done and a later call returns at once.
        sInited = true;
        // caching binders for the wifi and connectivity services, before the main process queries them
        new ServiceHookInstaller().installHooks();
        // the long connection and cast sync start in the main process
        CastSyncSDKManager.init();
        Logger.d("AppBootstrap", "main process bootstrap done");
    }

    public static boolean isInited() {
        return sInited;
    }
}
