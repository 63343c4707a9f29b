// Stand-in for the long-connection SDK's entry (com.bytedance.common.wschannel.WsChannelSdk2): registering a
// channel opens its WebSocket at once. One channel per channel id; registering the id again replaces it.
package com.bytedance.common.wschannel;

import android.content.Context;

import com.bytedance.common.wschannel.app.OnMessageReceiveListener;

import java.util.HashMap;
import java.util.Map;

public class WsChannelSdk2 {
    private static final Map<Integer, WsChannel> sChannels = new HashMap<>();

    public static synchronized WsChannel registerChannel(Context context, ChannelInfo info, OnMessageReceiveListener listener) {
        if (context == null || info == null || listener == null) {
            throw new IllegalArgumentException("context, channel info and listener are required");
        }
        WsChannel old = sChannels.remove(info.channelId);
        if (old != null) {
            old.close();
        }
        WsChannel channel = new WsChannel(info, listener);
        channel.connect();
        sChannels.put(info.channelId, channel);
        return channel;
    }
}
