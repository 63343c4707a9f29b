// Stand-in for the long-connection SDK's connect event (com.bytedance.common.wschannel.event.ConnectEvent):
// the channel it is about and its new state.
package com.bytedance.common.wschannel.event;

public class ConnectEvent {
    public final int mChannelId;
    public final ConnectionState connectionState;

    public ConnectEvent(int channelId, ConnectionState state) {
        mChannelId = channelId;
        connectionState = state;
    }
}
