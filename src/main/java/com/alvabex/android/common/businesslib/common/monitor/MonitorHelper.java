/*
 * Holds back work until the main launch ends and answers the first-launch questions. Tasks offered
 * before then wait in a RunnableQueue. setMainLaunchFinished marks both flags done, fixes the
 * first-launch answer, writes the current version code and then releases the queue.
 * onAppBackGround clears only the hot flag, so isMainLaunchFinished turns false and new tasks
 * queue again until the next setMainLaunchFinished. checkFirstLaunch computes the first-launch
 * flags lazily and caches them per application instance.
 */
package com.alvabex.android.common.businesslib.common.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.util.RunnableQueue;
import com.alvabex.android.common.commonbase.thread.MainThreadHandler;
import com.bytedance.common.utility.Logger;
import com.pluto.Pluto;

/**
 * Launch state of the process: whether the main launch has finished (cold: once per process;
 * hot: again after each return from the background), the tasks waiting for it, and whether this
 * is the first launch of a new (or upgraded) user. The last comes from the version code recorded
 * in the "launch_record" preferences by the last launch that finished, read once per process: a
 * first launch left before it finished (at the consent dialog) is a first launch again.
 */
public class MonitorHelper {
    private static final String TAG = "MonitorHelper";
    private static final String SP_NAME = "launch_record";
    private static final String KEY_LAST_VERSION_CODE = "last_version_code";

    private static final RunnableQueue sPendingTasks = new RunnableQueue();
    /**
     * Both launch flags are volatile because they are written and read from any thread without a
     * lock.
     */
    private static volatile boolean sColdLaunchFinished;
    private static volatile boolean sHotLaunchFinished;
    /**
     * Guarded by the class lock in reportAppBootWithFullDrawn.
     */
    private static boolean sBootReported;

    /**
     * Identity of the application the cached answers belong to; a different instance forces the
     * record to be read again.
     */
    private static BaseApplication sCheckedApp;
    /**
     * Boxed so that null means not computed yet.
     */
    private static Boolean sNewUserFirstLaunch;
    private static Boolean sNewOrUpgradeUserFirstLaunch;

    public static boolean isMainProcess() {
        return BaseApplication.getInst().isMainProcess();
    }

    public static RunnableQueue getPendingTasks() {
        return sPendingTasks;
    }

    /** Runs the task on the main thread once the main launch has finished. */
    public static void runAfterLaunchFinished(Runnable task) {
        if (task == null) {
            return;
        }
        // Once the launch has finished, the task is posted, not run inline, so it never runs
        // inside this call; a queued task is released only by the next setMainLaunchFinished.
        if (isMainLaunchFinished()) {
            MainThreadHandler.get().post(task);
        } else {
            sPendingTasks.addTask(task);
        }
    }

    /** The launch code's name for the same: the task runs once the main launch has finished. */
    public static void runTask(Runnable task) {
        runAfterLaunchFinished(task);
    }

    /** Density compat follows the server switch force_fix_activity_density. */
    public static boolean isDensityCompatEnabled() {
        return com.alvabex.android.common.businesslib.common.app.settings.AppSettings.getInstance().forceFixActivityDensity.enable();
    }

    /**
     * Posts the task to the main thread now. The plug-in auto-download runs through here, and it
     * can't wait for the main launch to finish: the plug-in it fetches is what finishes it.
     */
    public static void scheduleTask(Runnable task) {
        MainThreadHandler.get().post(task);
    }

    /** Plug-in downloads are not held back in this build. */
    public static boolean isDownloadAllowed() {
        return true;
    }

    /** The launch optimisation experiment is off in this build. */
    public static boolean isOptEnabled() {
        return false;
    }

    public static boolean isMainColdLaunchFinished() {
        return sColdLaunchFinished;
    }

    public static boolean isMainHotLaunchFinished() {
        return sHotLaunchFinished;
    }

    public static void setMainLaunchFinished() {
        // Both flags are set before the queue is dispatched, so a task that calls
        // runAfterLaunchFinished while the queue drains is posted instead of being queued again.
        sColdLaunchFinished = true;
        sHotLaunchFinished = true;
        // this launch's own answer is the one from before its record
        checkFirstLaunch();
        BaseApplication app = BaseApplication.getInst();
        // apply() writes asynchronously; only a later process reads this record, because this one
        // keeps its cached answer.
        Pluto.getSharedPreferences(app, SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LAST_VERSION_CODE, app.getVersionCode()).apply();
        sPendingTasks.dispatchPending(0);
    }

    public static boolean isMainLaunchFinished() {
        return sColdLaunchFinished && sHotLaunchFinished;
    }

    /** The next return to the foreground is a hot launch, unfinished until set again. */
    public static void onAppBackGround() {
        sHotLaunchFinished = false;
    }

    /** Logs the time from the app start to the first full drawing of the launch screen, once. */
    public static void reportAppBootWithFullDrawn(View decorView) {
        synchronized (MonitorHelper.class) {
            // A null view returns without setting the flag, so a later call with a real view can
            // still report.
            if (sBootReported || decorView == null) {
                return;
            }
            sBootReported = true;
        }
        // Logged outside the lock; if startTrace never ran, the start time is zero and the figure
        // is the whole time since boot.
        Logger.i(TAG, "app boot full drawn in " + (SystemClock.elapsedRealtime() - LaunchTraceUtils.getAppStartTime()) + "ms");
    }

    public static boolean isNewUserFirstLaunch() {
        checkFirstLaunch();
        return sNewUserFirstLaunch;
    }

    public static boolean isNewOrUpgradeUserFirstLaunch() {
        checkFirstLaunch();
        return sNewOrUpgradeUserFirstLaunch;
    }

    private static synchronized void checkFirstLaunch() {
        BaseApplication app = BaseApplication.getInst();
        // Both answers are set together below, so a non-null sNewUserFirstLaunch for the same
        // instance means both are ready.
        if (sNewUserFirstLaunch != null && sCheckedApp == app) {
            return;
        }
        sCheckedApp = app;
        SharedPreferences sp = Pluto.getSharedPreferences(app, SP_NAME, Context.MODE_PRIVATE);
        // -1 stands for no record, the state before any launch of this install has finished.
        int last = sp.getInt(KEY_LAST_VERSION_CODE, -1);
        int current = app.getVersionCode();
        // Example: no record gives true for both flags; a record of 120 with version code 121
        // gives false and true; equal codes give false for both.
        sNewUserFirstLaunch = last == -1;
        sNewOrUpgradeUserFirstLaunch = last != current;
    }
}
