/*
 * Process singleton that tracks whether this session's update check has happened. needCheckUpdate
 * stays true until prepareUpdate marks the check, and onQuit clears the mark so the next session
 * checks again.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.content.Context;

import com.alvabex.android.tv.hostbase.service.IAppLaunchService;
import com.bytedance.module.container.AppServiceManager;

/**
 * App data of the main screen: whether an update check is due this session, and the quit path.
 */
public class AppDataManager {

    private static final AppDataManager sInstance = new AppDataManager();

    private boolean updateChecked;

    public static AppDataManager getInstance() {
        return sInstance;
    }

    /**
     * One update check per app session.
     */
    public synchronized boolean needCheckUpdate() {
        return !updateChecked;
    }

    public synchronized void prepareUpdate(Context context) {
        updateChecked = true;
    }

    /**
     * The user quits from the main screen: the launch service runs its quit steps.
     */
    public void onQuit(Context context) {
        // Only the flag reset holds the lock. The launch service is called outside it, so its quit
        // steps never run while this monitor is held.
        synchronized (this) {
            updateChecked = false;
        }
        IAppLaunchService launchService = AppServiceManager.get(IAppLaunchService.class);
        if (launchService != null) {
            launchService.onAppQuit();
        }
    }
}
