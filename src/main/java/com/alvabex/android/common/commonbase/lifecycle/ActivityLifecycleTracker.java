/*
 * Counts only while an instance is registered as lifecycle callbacks; the state is static, so two
 * registered instances would count each start twice.
 */
package com.alvabex.android.common.commonbase.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities of a process: how many are started, and which one was resumed last.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static volatile int sStartedCount;
    private static volatile String sResumedActivity;

    public static boolean isForeground() {
        return sStartedCount > 0;
    }

    public static String getResumedActivity() {
        return sResumedActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Keeps the class name, not the activity, and is never cleared, so after a pause it still
        // names the last resumed activity.
        sResumedActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when a stop arrives without a counted start, as for an
        // activity started before registration.
        if (sStartedCount > 0) {
            sStartedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
