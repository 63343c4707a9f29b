/*
 * Finishes a sync by optionally cancelling it in SyncService and then marking it finished in
 * SyncStateService, and answers retry requests with one poll through PendingSyncService. Each
 * service is looked up from UgBusFramework on every call.
 */
package com.bytedance.sync.v2.process

import com.bytedance.sync.interfaze.SyncService
import com.bytedance.sync.v2.intf.PendingSyncService
import com.bytedance.sync.v2.intf.SyncProcessor
import com.bytedance.sync.v2.intf.SyncStateService
import com.ss.android.ug.bus.UgBusFramework

class SyncRetryProcessor : SyncProcessor {

    override fun finishSync(syncId: String, finishSyncService: Boolean): Boolean {
        val syncService = UgBusFramework.getService(SyncService::class.java)
        if (finishSyncService) {
            // A non-numeric syncId makes toLong throw here, so markFinished is then never reached.
            syncService.cancelSync(syncId.toLong())
        }
        return UgBusFramework.getService(SyncStateService::class.java).markFinished(syncId)
    }

    // The pending ids are not used; a poll of all pending syncs is triggered instead.
    override fun retryPendingSyncIds(pendingRetryPollSyncId: Set<String>) {
        UgBusFramework.getService(PendingSyncService::class.java).poll(false)
    }
}
