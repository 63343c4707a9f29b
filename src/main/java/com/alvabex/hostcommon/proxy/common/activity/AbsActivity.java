/*
 * Tracks whether the activity is in the foreground: mActive is true from onResume until onPause,
 * and isActive reads it. enableMobClick always answers true.
 */
package com.alvabex.hostcommon.proxy.common.activity;

import android.support.v4.app.FragmentActivity;

import com.alvabex.android.tv.hostbase.IAbsActivity;

/**
 * The host's base activity: a FragmentActivity that reports whether it is in the foreground.
 */
public class AbsActivity extends FragmentActivity implements IAbsActivity {

    private boolean mActive;

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so anything that runs inside it already sees the activity
        // as inactive.
        mActive = false;
        super.onPause();
    }

    @Override
    public boolean enableMobClick() {
        return true;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }
}
