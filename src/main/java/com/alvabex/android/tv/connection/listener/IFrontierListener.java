/*
 * Listener that receives each WebSocket channel message and exposes an integer pair as its key.
 */
package com.alvabex.android.tv.connection.listener;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import kotlin.Pair;

public interface IFrontierListener {
    boolean onReceiveNotifyMessage(WsChannelMsg msg);
    Pair<Integer, Integer> getKey();
}
