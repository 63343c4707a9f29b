/*
 * Marks as excluded every process that ToolUtils.isMainProcess rejects; callers of getDeviceScore
 * must handle a null result.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;

import com.ss.android.common.util.ToolUtils;

/**
 * Process checks. A process other than the main one is excluded from starting the cast
 * services.
 */
public class ProcessUtils {

    /** No device performance score is measured in this build. */
    public static Float getDeviceScore() {
        return null;
    }

    public static boolean isExcludedProcess(Context context) {
        return !ToolUtils.isMainProcess(context);
    }
}
