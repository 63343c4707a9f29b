// Stand-in for the sync SDK's sync service (com.bytedance.sync.interfaze.SyncService).
package com.bytedance.sync.interfaze;

public interface SyncService {
    void cancelSync(long syncId);
}
