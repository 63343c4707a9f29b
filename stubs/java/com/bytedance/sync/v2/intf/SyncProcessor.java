// Stand-in for the sync SDK's pluggable processor (com.bytedance.sync.v2.intf.SyncProcessor).
package com.bytedance.sync.v2.intf;

import java.util.Set;

public interface SyncProcessor {
    boolean finishSync(String syncId, boolean finishSyncService);

    void retryPendingSyncIds(Set<String> pendingRetryPollSyncId);
}
