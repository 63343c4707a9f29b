/*
 * Volatile launch-state flags: a static launch tag set from outside, plus commonInited and quit on
 * the singleton. onCommonInit marks init as done and clears quit, so a launch after a quit in the
 * same process counts as live again. onAppQuit only sets quit and leaves commonInited true.
 */
package com.alvabex.android.common.businesslib.common.app;

import com.bytedance.common.utility.Logger;

/**
 * Keeps the phase of the launch: the launch tag of this start, whether the common init of this
 * process has finished, and whether the app has quit.
 */
public class LaunchManager {

    private static final String TAG = "LaunchManager";
    private static final LaunchManager sInstance = new LaunchManager();
    private static volatile String sLaunchTag;

    private volatile boolean commonInited;
    private volatile boolean quit;

    public static LaunchManager getInstance() {
        return sInstance;
    }

    public static void setLaunchTag(String launchTag) {
        sLaunchTag = launchTag;
    }

    public static String getLaunchTag() {
        return sLaunchTag;
    }

    public void onCommonInit() {
        commonInited = true;
        quit = false;
        Logger.d(TAG, "common init done, tag = " + sLaunchTag);
    }

    public void onAppQuit() {
        quit = true;
        Logger.d(TAG, "app quit");
    }

    public boolean isCommonInited() {
        return commonInited;
    }

    public boolean isQuit() {
        return quit;
    }
}
