/*
 * Turns off the pending activity animation for TYPE_NONE and leaves every other type alone.
 */
package com.alvabex.android.common.businesslib.legacy.transition;

import android.app.Activity;

/**
 * Applies an activity transition by type. Type 1 means no animation; other types keep the
 * system's default transition.
 */
public class ActivityTransitionHelper {

    public static final int TYPE_NONE = 1;

    public static void applyTransition(Activity activity, int type) {
        if (activity == null) {
            return;
        }
        if (type == TYPE_NONE) {
            // Zero resource ids mean no enter or exit animation; this takes effect only when
            // called right after startActivity or finish.
            activity.overridePendingTransition(0, 0);
        }
    }
}
