/*
 * Registers one set of lifecycle callbacks that feed two lists: every created, not yet destroyed
 * activity in creation order, and the activities between onStart and onStop. Listeners hear
 * onAppForeground when the started list goes from empty to non-empty, and onAppBackground when the
 * last started activity stops. Each list is locked on itself, and readers get a single element or
 * a copy under that lock. Listeners are called after the lock is released, on the thread that
 * delivers the lifecycle callbacks.
 */
package com.alvabex.android.common.commonbase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's activity stack, kept from the activity lifecycle (oldest first, top last), and the
 * app's foreground/background state: the app is in the background while no activity is started.
 */
public class ActivityStack2 {
    private static final LinkedList<Activity> sActivities = new LinkedList<>();
    /**
     * Kept in start order; getStartedActivities returns the entries in that order.
     */
    private static final List<Activity> sStarted = new ArrayList<>();
    /**
     * Copy-on-write, so a registration made during a dispatch never breaks the loops that notify
     * listeners.
     */
    private static final List<AppStateListener> sListeners = new CopyOnWriteArrayList<>();
    private static Application sApplication;

    public interface AppStateListener {
        void onAppBackground();

        void onAppForeground();
    }

    /** Starts tracking the application's activities; later calls for the same one do nothing. */
    public static synchronized void init(Application application) {
        // Compared by identity: a different Application instance clears both lists and registers a
        // further callback set.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        synchronized (sActivities) {
            sActivities.clear();
        }
        synchronized (sStarted) {
            sStarted.clear();
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (sActivities) {
                    // Removing first keeps each instance in the list at most once, at the top.
                    sActivities.remove(activity);
                    sActivities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                boolean foreground;
                synchronized (sStarted) {
                    // Read before the add, so only the first started activity triggers
                    // onAppForeground. Example: A starts (fires), B starts, A stops, then B stops
                    // (fires onAppBackground).
                    foreground = sStarted.isEmpty();
                    sStarted.add(activity);
                }
                if (foreground) {
                    for (AppStateListener listener : sListeners) {
                        listener.onAppForeground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                boolean background;
                synchronized (sStarted) {
                    // remove returns false for an activity that was never recorded, such as one
                    // started before init, so its stop never fires onAppBackground.
                    background = sStarted.remove(activity) && sStarted.isEmpty();
                }
                if (background) {
                    for (AppStateListener listener : sListeners) {
                        listener.onAppBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (sActivities) {
                    // Finishing activities stay listed until destroyed, which is why
                    // getValidTopActivity skips them.
                    sActivities.remove(activity);
                }
            }
        });
    }

    public static void registerAppStateListener(AppStateListener listener) {
        // Null listeners and listeners already registered (by equals) are ignored.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    /**
     * Also true before init and before the first activity starts.
     */
    public static boolean isAppBackGround() {
        synchronized (sStarted) {
            return sStarted.isEmpty();
        }
    }

    public static Activity getTopActivity() {
        synchronized (sActivities) {
            // The last created live activity, which may already be finishing.
            return sActivities.isEmpty() ? null : sActivities.getLast();
        }
    }

    /** The topmost activity that is neither finishing nor destroyed. */
    public static Activity getValidTopActivity() {
        synchronized (sActivities) {
            // Walks from the top down; returns null when the list is empty or every activity is
            // finishing or destroyed.
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                Activity activity = sActivities.get(i);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        }
        return null;
    }

    /** The activity just below the given one, or null. */
    public static Activity getPreviousActivity(Activity activity) {
        synchronized (sActivities) {
            // indexOf gives -1 for an unknown activity and 0 for the bottom one; both yield null.
            int index = sActivities.indexOf(activity);
            return index > 0 ? sActivities.get(index - 1) : null;
        }
    }

    public static List<Activity> getActivityStack() {
        synchronized (sActivities) {
            // A copy, oldest first, so callers may iterate it while the lifecycle changes the
            // list.
            return new ArrayList<>(sActivities);
        }
    }

    public static List<Activity> getActivityList() {
        return getActivityStack();
    }

    public static Activity[] getStartedActivities() {
        synchronized (sStarted) {
            return sStarted.toArray(new Activity[0]);
        }
    }
}
