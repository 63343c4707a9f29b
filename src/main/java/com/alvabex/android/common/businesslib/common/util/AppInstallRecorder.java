/*
 * On each call, writes the first-install data once and refreshes the current-version entry only
 * when the running version code differs from the stored one. Both changes go out in a single
 * apply.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

/**
 * Records the first run of the app and of each version: the time of the first launch, the first
 * version installed, and the version now running with the time it was first seen.
 */
public class AppInstallRecorder {

    static final String PREFS = "app_install_record";
    static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    static final String KEY_FIRST_VERSION = "first_version_code";
    static final String KEY_VERSION = "version_code";
    static final String KEY_VERSION_TIME = "version_first_launch_time";

    public static void record() {
        BaseApplication app = BaseApplication.getInst();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        int versionCode = app.getVersionCode();
        SharedPreferences.Editor editor = prefs.edit();
        // The first-launch-time key marks the first run, so the first version code is written only
        // together with it and is never overwritten.
        if (!prefs.contains(KEY_FIRST_LAUNCH_TIME)) {
            editor.putLong(KEY_FIRST_LAUNCH_TIME, now);
            editor.putInt(KEY_FIRST_VERSION, versionCode);
        }
        // The -1 default makes the first run always write. With 100 stored and 101 running, 101 is
        // saved with now; with 101 stored again nothing is written and the older time stays.
        if (prefs.getInt(KEY_VERSION, -1) != versionCode) {
            editor.putInt(KEY_VERSION, versionCode);
            editor.putLong(KEY_VERSION_TIME, now);
        }
        editor.apply();
    }
}
