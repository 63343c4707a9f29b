// Stand-in for the sync SDK's connect-event receiver (com.bytedance.sync.interfaze.l).
package com.bytedance.sync.interfaze;

import com.bytedance.common.wschannel.event.ConnectEvent;

public interface l {
    void a(ConnectEvent event);
}
