/*
 * Keeps activities in creation order, adding them in onActivityCreated and removing them in
 * onActivityDestroyed, and ignores the other lifecycle events. All access to the list is
 * synchronized. Readers get a copy or a single element, so they never iterate the live list.
 */
package com.alvabex.android.common.businesslib.legacy.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities of the main process, oldest first.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager sInstance = new ActivityStackManager();

    /**
     * Holds strong references until destroy, so an activity whose destroy callback never arrives
     * stays listed.
     */
    private final List<Activity> stack = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return sInstance;
    }

    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(stack);
    }

    public synchronized Activity getTopActivity() {
        // The top is the most recently created live activity, which need not be the one in the
        // foreground.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removal is by equality; an activity that was never added is simply not found.
        stack.remove(activity);
    }
}
