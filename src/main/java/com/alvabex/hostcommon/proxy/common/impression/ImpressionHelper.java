/*
 * Forwards to the ImpressionManager singleton. One method fetches an impression recorder keyed by
 * view type and category name, and the other returns the current session id. The singleton is
 * looked up again on every call rather than cached.
 */
package com.alvabex.hostcommon.proxy.common.impression;

import com.alvabex.android.common.businesslib.common.impression.ImpressionManager;
import com.alvabex.hostcommon.proxy.utils.NewProxy;
import com.alvabex.impression.IImpressionRecorder;

public class ImpressionHelper {
    @NewProxy(version = 313)
    public static IImpressionRecorder getImpressionRecorder(final int viewType,
                                                            final String categoryName) {
        return ImpressionManager.getInstance().getImpressionRecorder(viewType, categoryName);
    }

    @NewProxy(version = 313)
    public static long getSessionId() {
        return ImpressionManager.getInstance().getSessionId();
    }
}
