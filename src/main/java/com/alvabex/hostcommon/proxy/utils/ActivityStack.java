/*
 * Serves activity-stack queries from ActivityStack2 and passes app background and foreground
 * events on to listeners registered here. Queries forward directly. For events, one adapter is
 * created and registered with ActivityStack2 the first time a listener is added or removed, and it
 * walks sAppBackgroundListeners on each event. Add, remove and registration all synchronize on the
 * class, so the adapter is created and registered at most once.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;

import com.bytedance.common.utility.collection.WeakContainer;
import com.alvabex.android.common.commonbase.ActivityStack2;

import java.util.List;

public class ActivityStack {

    /**
     * Listeners to notify; addAppBackGroundListener keeps nulls and duplicates out of it.
     */
    final static WeakContainer<OnAppBackGroundListener> sAppBackgroundListeners = new WeakContainer<>();
    /**
     * Adapter registered with ActivityStack2. It is null until ensureRegisterCallBack first runs
     * and is never reset here, so it is never registered twice.
     */
    private static ActivityStack2.AppStateListener sProxyOnAppBackGroundListener = null;

    @NewProxy(version = 313)
    public static boolean isAppBackGround() {
        return ActivityStack2.isAppBackGround();
    }

    @NewProxy(version = 313)
    public static Activity getPreviousActivity(Activity activity) {
        return ActivityStack2.getPreviousActivity(activity);
    }

    @NewProxy(version = 313)
    public static Activity getTopActivity() {
        return ActivityStack2.getTopActivity();
    }

    @NewProxy(version = 313)
    public static Activity getValidTopActivity() {
        return ActivityStack2.getValidTopActivity();
    }

    @NewProxy(version = 313)
    public static List<Activity> getActivityStack() {
        return ActivityStack2.getActivityStack();
    }

    @NewProxy(version = 313)
    public static Activity[] getStartedActivities() {
        return ActivityStack2.getStartedActivities();
    }

    private static synchronized void ensureRegisterCallBack() {
        if (sProxyOnAppBackGroundListener == null) {
            sProxyOnAppBackGroundListener = new ActivityStack2.AppStateListener() {
                @Override
                public void onAppBackground() {
                    // Listeners are notified in the container's iteration order, and entries that
                    // read back as null are skipped.
                    if (!sAppBackgroundListeners.isEmpty()) {
                        for (OnAppBackGroundListener listener : sAppBackgroundListeners) {
                            if (listener != null) {
                                listener.onAppBackground();
                            }
                        }
                    }
                }

                @Override
                public void onAppForeground() {
                    if (!sAppBackgroundListeners.isEmpty()) {
                        for (OnAppBackGroundListener listener : sAppBackgroundListeners) {
                            if (listener != null) {
                                listener.onAppForeground();
                            }
                        }
                    }
                }
            };
            ActivityStack2.registerAppStateListener(sProxyOnAppBackGroundListener);
        }
    }

    @NewProxy(version = 313)
    public static synchronized void addAppBackGroundListener(OnAppBackGroundListener listener) {
        ensureRegisterCallBack();
        // A null listener is ignored and adding one already present is a no-op, so each listener
        // receives each event once.
        if (listener != null && !sAppBackgroundListeners.contains(listener)) {
            sAppBackgroundListeners.add(listener);
        }
    }

    @NewProxy(version = 313)
    public static synchronized void removeAppBackGroundListener(OnAppBackGroundListener listener) {
        // Removing also triggers registration, so even a caller that only ever removes installs
        // the adapter.
        ensureRegisterCallBack();
        if (listener != null) {
            sAppBackgroundListeners.remove(listener);
        }
    }

    public interface OnAppBackGroundListener {
        void onAppBackground();

        void onAppForeground();
    }
}
