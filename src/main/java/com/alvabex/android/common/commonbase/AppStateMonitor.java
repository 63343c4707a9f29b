/*
 * Adds a listener type and a registration path on top of ActivityStack2, which drops null and
 * repeated listeners.
 */
package com.alvabex.android.common.commonbase;

/**
 * Tells listeners when the app goes to the background and comes back, as ActivityStack2 sees it.
 */
public class AppStateMonitor {

    public interface AppBackgroundListener extends ActivityStack2.AppStateListener {
    }

    public static void addAppBackgroundListener(AppBackgroundListener listener) {
        ActivityStack2.registerAppStateListener(listener);
    }
}
