/*
 * Drives the main activity's app-level lifecycle: it starts an update check on create, quits on a
 * double back press, and can kill the process after destroy. Each instance is tied to one Activity
 * and to the thread that constructs it, whose Looper backs mExitHandler. mStarted and mDestroyed
 * gate onCreate, so the start work runs at most once per instance and never after destroy. The
 * static kill-process flag, set through setCustomValues, is shared by all instances and read in
 * onDestroy. A static listener keeps MonitorUtils' background state in step with the app.
 */
package com.alvabex.hostcommon.proxy.common.main;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.common.utility.Logger;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.module.container.AppServiceManager;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.AppDataManager;
import com.alvabex.android.common.commonbase.AppStateMonitor;
import com.alvabex.android.tv.hostbase.service.update.IUpdateHelper;
import com.alvabex.android.tv.hostbase.service.update.IUpdateService;
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils;
import com.alvabex.hostcommon.proxy.utils.LaunchUtils;
import com.alvabex.hostcommon.proxy.utils.NewProxy;
import com.ss.android.common.applog.AppLog;

public class BaseMainHelper {
    /**
     * Read in onDestroy. When true, destroying posts a task that reports quit and then kills the
     * process.
     */
    private static boolean sExitByKillProcess = false;
    protected final Handler mExitHandler;
    private long mLastBackPressTime;
    protected boolean mExitByUser;
    protected Activity mContext;
    protected boolean mStarted;
    protected boolean mDestroyed;
    protected AppDataManager mAppData;

    /**
     * Longest gap, in milliseconds, between two back presses that still counts as a quit request.
     */
    private static final long GAP = 2000;

    /**
     * Added from every constructor. Going to the background also notifies LaunchUtils, while
     * returning to the foreground only clears the monitor flag.
     */
    private static AppStateMonitor.AppBackgroundListener sAppBackGroundListener = new AppStateMonitor.AppBackgroundListener() {
        @Override
        public void onAppBackground() {
            MonitorUtils.setIsBackGround(true);
            LaunchUtils.onAppBackGround();
        }

        @Override
        public void onAppForeground() {
            MonitorUtils.setIsBackGround(false);
        }
    };

    public BaseMainHelper(Activity context) {
        // new Handler() binds to the current thread's Looper, so construction must happen on a
        // thread that has one.
        this.mExitHandler = new Handler();
        this.mExitByUser = false;
        this.mContext = context;
        mAppData = AppDataManager.getInstance();
        mLastBackPressTime = 0;
        mStarted = false;
        mDestroyed = false;

        AppStateMonitor.addAppBackgroundListener(sAppBackGroundListener);
    }

    @NewProxy(version = 313)
    public void onCreate() {
        if (!mStarted && !mDestroyed) {
            onAppStart();
        }
    }

    @NewProxy(version = 313)
    protected void onAppStart() {
        // Set before any early return, so a repeated onCreate cannot start the update check again.
        mStarted = true;

        try {
            // On the Hebei channel, the update check runs only when the Hebei APK update is
            // allowed. If this check throws, the error is logged and the update check below still
            // runs.
            if (ChannelConfig.isHebei() && !HostApplicationUtils.isHebeiAPKUpdate()) {
                return;
            }
        } catch (Throwable e) {
            Logger.e("hebei error");
        }
        if (mAppData.needCheckUpdate()) {
            mAppData.prepareUpdate(mContext);
            // The update helper can be null, in which case the app data is prepared but no check
            // is started.
            IUpdateHelper updateHelper = AppServiceManager.get(IUpdateService.class).getUpdateHelper();
            if (updateHelper != null) {
                updateHelper.startCheckUpdate();
            }
        }
    }

    @NewProxy(version = 313)
    protected void onAppKill() {
        // Any failure while reporting quit is swallowed so the process kill that follows still
        // happens.
        try {
            AppLog.onQuit();
        } catch (Throwable e) {

        }
    }

    @NewProxy(version = 313)
    public void onDestroy() {
        mDestroyed = true;

        if (sExitByKillProcess) {
            // Posting defers the kill until the current message, including the rest of destroy
            // handling, has finished.
            mExitHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAppKill();

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

    }

    @NewProxy(version = 313)
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Worked example with GAP at 2000: a press at 10000 ms only records the time, and a press
        // at 11500 ms comes 1500 ms later and quits. A press at 12500 ms instead would be 2500 ms
        // later and just record a new time.
        if (now - mLastBackPressTime < GAP) {
            doQuit();
            // Reset so the next press starts a new pair instead of quitting again.
            mLastBackPressTime = 0;
        } else {
            mLastBackPressTime = now;
        }
    }

    @NewProxy(version = 313)
    public void doQuit() {
        mAppData.onQuit(mContext);
        mExitByUser = true;
        // Marks the app as background for monitoring before the activity finishes.
        MonitorUtils.setIsBackGround(true);
        mContext.finish();
    }

    @NewProxy(version = 313)
    public static void setCustomValues(boolean exitByKillProcess) {
        sExitByKillProcess = exitByKillProcess;
    }
}
