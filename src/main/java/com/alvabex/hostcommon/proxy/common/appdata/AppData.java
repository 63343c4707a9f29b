/*
 * Forwards the event sender host string to the shared UserAgentInfo instance. The class holds no
 * state of its own.
 */
package com.alvabex.hostcommon.proxy.common.appdata;

import com.alvabex.android.common.businesslib.common.app.useragent.UserAgentInfo;
import com.alvabex.hostcommon.proxy.utils.NewProxy;

public class AppData {

    @NewProxy(version = 313)
    public static void setEventSenderHost(String eventSenderHost){
        UserAgentInfo.getInstance().setEventSenderHost(eventSenderHost);
    }
}
