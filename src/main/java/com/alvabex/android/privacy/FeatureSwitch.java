package com.alvabex.android.privacy;

public final class FeatureSwitch {

    /*
     * A global switch to control whether the Focus Border feature is enabled.
     */
    private final static boolean FEATURE_SWITCH = true;

    /*
     * Check whether the Focus Border feature is enabled.
     */
    public static final boolean isEnabled() {
        // Constant true, so every TvAutoScaleTextViewHost builds a border painter.
        return FEATURE_SWITCH;
    }
}
