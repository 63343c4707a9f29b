/*
 * Process-wide volatile flag: disable sets it, release clears it, and isDisabled reads it. Calls
 * may come from any thread, and repeating a call changes nothing.
 */
package com.alvabex.android.common.businesslib.common.app;

/**
 * The app's accessibility switch: the idle init turns the app's accessibility handling off when
 * the setting asks for it, and the quit path releases it again.
 */
public class AccessibilityHelper {

    private static volatile boolean sDisabled;

    public static void disable() {
        sDisabled = true;
    }

    public static void release() {
        sDisabled = false;
    }

    public static boolean isDisabled() {
        return sDisabled;
    }
}
