/*
 * Forwards launch-state queries and actions to MonitorHelper: whether this is the main process,
 * the pending task queue, the cold, hot and overall launch-finished checks, the background notice,
 * full-drawn reporting and first-launch checks. No state is kept here, so setMainLaunchFinished
 * and the isMain...Finished queries all act on whatever MonitorHelper holds.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.view.View;

import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.common.businesslib.common.util.RunnableQueue;

public class LaunchUtils {
    @NewProxy(version = 313)
    public static boolean isMainProcess() {
        return MonitorHelper.isMainProcess();
    }

    @NewProxy(version = 313)
    public static RunnableQueue getLaunchPendingTasks() {
        return MonitorHelper.getPendingTasks();
    }

    @NewProxy(version = 313)
    public static void runTaskAfterLaunchFinished(Runnable task) {
        // The task is handed to MonitorHelper unchanged; when it runs is decided there, not here.
        MonitorHelper.runAfterLaunchFinished(task);
    }

    @NewProxy(version = 313)
    public static boolean isMainColdLaunchFinished() {
        return MonitorHelper.isMainColdLaunchFinished();
    }

    @NewProxy(version = 313)
    public static boolean isMainHotLaunchFinished() {
        return MonitorHelper.isMainHotLaunchFinished();
    }

    @NewProxy(version = 313)
    public static void setMainLaunchFinished() {
        MonitorHelper.setMainLaunchFinished();
    }

    @NewProxy(version = 313)
    public static boolean isMainLaunchFinished() {
        return MonitorHelper.isMainLaunchFinished();
    }

    @NewProxy(version = 313)
    public static void onAppBackGround() {
        MonitorHelper.onAppBackGround();
    }

    @NewProxy(version = 313)
    public static void reportAppBootWithFullDrawn(View decorView) {
        // The decor view is passed through as is; this class makes no check that it has been
        // drawn.
        MonitorHelper.reportAppBootWithFullDrawn(decorView);
    }

    @NewProxy(version = 360)
    public static boolean isNewUserFirstLaunch() {
        return MonitorHelper.isNewUserFirstLaunch();
    }

    @NewProxy(version = 410)
    public static boolean isNewOrUpgradeUserFirstLaunch() {
        return MonitorHelper.isNewOrUpgradeUserFirstLaunch();
    }
}
