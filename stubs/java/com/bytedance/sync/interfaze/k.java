// Stand-in for the sync SDK's channel adapter (com.bytedance.sync.interfaze.k): sends frames, says whether the
// channel is connected, and takes the SDK's connect-event receiver.
package com.bytedance.sync.interfaze;

import com.bytedance.common.wschannel.model.WsChannelMsg;

public interface k {
    void a(WsChannelMsg message);

    boolean a();

    void a(l receiver);
}
