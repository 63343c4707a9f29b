/*
 * Applies an activity enter or exit animation by handing a transition type code to
 * ActivityTransitionHelper.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;

import com.alvabex.android.common.businesslib.legacy.transition.ActivityTransitionHelper;

public class ActivityTransUtils {

    /**
     * Codes are passed to ActivityTransitionHelper unchanged. Value 2 has no constant here.
     */
    public static final int TYPE_ACTIVITY_TRANS_NORMAL = 0;
    public static final int TYPE_ACTIVITY_TRANS_NONE = 1;
    public static final int TYPE_ACTIVITY_TRANS_CUSTOM = 3;
    public static final int TYPE_ACTIVITY_TRANS_NORMAL_REVERSE = 4;

    @NewProxy(version = 313)
    public static void overrideActivityAnim(Activity activity, int type) {
        // The type is not checked here; any int, including codes without a constant, goes through
        // as is.
        ActivityTransitionHelper.applyTransition(activity, type);
    }
}
