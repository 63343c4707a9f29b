// Stand-in for the long-connection SDK's receive callback (com.bytedance.common.wschannel.app.OnMessageReceiveListener).
package com.bytedance.common.wschannel.app;

import com.bytedance.common.wschannel.event.ConnectEvent;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONObject;

public interface OnMessageReceiveListener {
    void onReceiveConnectEvent(ConnectEvent event, JSONObject data);

    void onReceiveMsg(WsChannelMsg msg);
}
