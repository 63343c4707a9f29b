/*
 * Loads the sscronet native library at most once per process, and only when CronetPluginManager
 * reports the plug-in installed and NetworkPrefs holds no has_cronet_crash flag. Each case that
 * stops the load is logged with all three conditions.
 */
package com.alvabex.android.common.businesslib.common.network;

import com.bytedance.common.utility.Logger;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;

/**
 * Loads the cronet stack when its plug-in is installed; otherwise requests keep using OkHttp.
 */
public class NetworkInit {
    /**
     * Set only after System.loadLibrary returns, so a failed load leaves it false and a later call
     * tries again.
     */
    private static volatile boolean sCronetLoaded;

    public static void loadCronet() {
        boolean installed = CronetPluginManager.getInstance().isCronetPluginInstalled();
        boolean crashed = NetworkPrefs.getInstance().getBoolean("has_cronet_crash", false);
        if (!installed || crashed || sCronetLoaded) {
            Logger.d("NetworkInit", "cronet not loaded: installed=" + installed + ", crashed=" + crashed + ", loaded=" + sCronetLoaded);
            return;
        }
        try {
            System.loadLibrary("sscronet");
            sCronetLoaded = true;
        } catch (Throwable t) {
            // Throwable is caught because a missing or unlinkable library throws
            // UnsatisfiedLinkError, which is an Error rather than an Exception.
            Logger.w("NetworkInit", "load cronet failed: " + t);
        }
        Logger.d("NetworkInit", "cronet loaded=" + sCronetLoaded + " in " + BaseApplication.getInst().getPackageName());
    }
}
