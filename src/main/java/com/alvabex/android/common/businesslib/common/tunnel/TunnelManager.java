/*
 * Holds a per-process flag that the first triggerFetch sets; later calls return early, and the
 * trigger here only logs.
 */
package com.alvabex.android.common.businesslib.common.tunnel;

import com.bytedance.common.utility.Logger;

/**
 * The tunnel config fetch. The fetch is triggered at most once per process.
 */
public class TunnelManager {

    private static final TunnelManager sInstance = new TunnelManager();

    private boolean fetchTriggered;

    public static TunnelManager getInstance() {
        return sInstance;
    }

    /**
     * synchronized makes the check and the set atomic, so two threads calling together still log
     * only once.
     */
    public synchronized void triggerFetch() {
        if (fetchTriggered) {
            return;
        }
        fetchTriggered = true;
        Logger.d("TunnelManager", "tunnel fetch triggered");
    }

    public synchronized boolean isFetchTriggered() {
        return fetchTriggered;
    }
}
