/*
 * Maps report calls onto MetaSecHelper setters and events: the familiar-age flag sets teenager
 * mode, a scene name is reported as an event, and a login uid becomes the session id.
 */
package com.alvabex.hostcommon.proxy.common.msconfig;

import com.alvabex.android.common.businesslib.common.app.metasec.MetaSecHelper;
import com.alvabex.hostcommon.proxy.utils.NewProxy;

/**
 * Static forwards to MetaSecHelper for collect-mode, scene and login reports.
 */
public class MSConfigHelper {

    @NewProxy(version = 384)
    public static void reportCollectModeChange(boolean isFamiliarAge){
        MetaSecHelper.setTeenagerMode(isFamiliarAge);
    }

    @NewProxy(version = 384)
    public static void reportScene(String sceneName){
        MetaSecHelper.reportEvent(sceneName);
    }

    @NewProxy(version = 384)
    public static void reportLogin(String uid) {
        MetaSecHelper.setSessionId(uid);
    }
}
