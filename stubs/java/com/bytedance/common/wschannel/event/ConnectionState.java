// Stand-in for the long-connection SDK's connection states (com.bytedance.common.wschannel.event.ConnectionState).
package com.bytedance.common.wschannel.event;

public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    CONNECT_FAILED,
    CONNECT_CLOSED
}
