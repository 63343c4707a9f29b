/*
 * Records one launch event, urgent_foreground with click, in the urgent event log for the given
 * context.
 */
package com.bytedance.urgent;

import android.content.Context;

/**
 * Events of the urgent screen: kept in the urgent event log, which is uploaded through the host.
 */
class UrgentTracker {

    static void trackLaunch(Context context) {
        UrgentEventLog.recordEvent(context, "launch", "urgent_foreground", "click");
    }
}
