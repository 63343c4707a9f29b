// Stand-in for the sync SDK's sync-state service (com.bytedance.sync.v2.intf.SyncStateService).
package com.bytedance.sync.v2.intf;

public interface SyncStateService {
    boolean markFinished(String syncId);
}
