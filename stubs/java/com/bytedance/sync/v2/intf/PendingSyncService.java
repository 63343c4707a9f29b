// Stand-in for the sync SDK's pending-sync service (com.bytedance.sync.v2.intf.PendingSyncService).
package com.bytedance.sync.v2.intf;

public interface PendingSyncService {
    void poll(boolean force);
}
