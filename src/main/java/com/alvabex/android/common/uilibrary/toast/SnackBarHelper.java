/*
 * Finds the snack bar by tag rather than by reference, so any code that adds one must set
 * SNACK_BAR_TAG on it.
 */
package com.alvabex.android.common.uilibrary.toast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The snack bar of an activity is the view tagged SNACK_BAR_TAG in its content frame.
 */
public class SnackBarHelper {
    public static final String SNACK_BAR_TAG = "snack_bar";

    /** Removes the activity's snack bar at once, if it shows one. */
    public static void dismissImmediate(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // findViewWithTag checks the content frame and its descendants and returns the first
        // match.
        View snackBar = content == null ? null : content.findViewWithTag(SNACK_BAR_TAG);
        // The view is removed from its own parent at once, with no animation.
        if (snackBar != null && snackBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) snackBar.getParent()).removeView(snackBar);
        }
    }
}
