package com.alvabex.hostcommon.proxy.common.msconfig;

import com.alvabex.android.common.businesslib.common.app.msconfig.MSConfigReporter;
import com.alvabex.hostcommon.proxy.utils.NewProxy;

/**
 * Static forwards to MSConfigReporter for collect-mode, scene and login reports.
 */
public class MSConfigHelper {

    @NewProxy(version = 384)
    public static void reportCollectModeChange(boolean isFamiliarAge){
        MSConfigReporter.reportCollectModeChange(isFamiliarAge);
    }

    @NewProxy(version = 384)
    public static void reportScene(String sceneName){
        MSConfigReporter.reportScene(sceneName);
    }

    @NewProxy(version = 384)
    public static void reportLogin(String uid) {
        MSConfigReporter.reportLogin(uid);
    }
}
