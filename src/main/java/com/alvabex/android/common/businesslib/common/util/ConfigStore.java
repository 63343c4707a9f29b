/*
 * A singleton over the main_app_debug preferences opened through Pluto. It gives string access and
 * a three-state Boolean in which an absent key is the third state.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.pluto.Pluto;

/**
 * The app's persistent developer and one-off flags (test channel, developer_* hosts and switches),
 * kept in the "main_app_debug" preferences that a BOE prefs wipe spares.
 */
public class ConfigStore {
    private static final String SP_NAME = "main_app_debug";
    private static volatile ConfigStore sInstance;
    private final SharedPreferences mSp;
    private final Context mContext;

    private ConfigStore(Context context) {
        mContext = context;
        mSp = Pluto.getSharedPreferences(context, SP_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance() {
        // one store per application instance
        if (sInstance == null || sInstance.mContext != BaseApplication.getInst()) {
            // The test is repeated under the lock so that two threads that both see a stale
            // instance build only one replacement, bound to the current BaseApplication.
            synchronized (ConfigStore.class) {
                if (sInstance == null || sInstance.mContext != BaseApplication.getInst()) {
                    sInstance = new ConfigStore(BaseApplication.getInst());
                }
            }
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        return mSp.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    /** A key never stored answers the default, which may be null. */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        // contains() is checked first because getBoolean alone cannot tell a stored false from an
        // absent key; with nothing stored and a null default this returns null.
        if (!mSp.contains(key)) {
            return defaultValue;
        }
        return mSp.getBoolean(key, false);
    }

    /** A null value removes the key. */
    public void putBoolean(String key, Boolean value) {
        if (value == null) {
            // Removing the key instead of storing false keeps it absent, so getBoolean returns the
            // caller's default again.
            mSp.edit().remove(key).apply();
        } else {
            mSp.edit().putBoolean(key, value).apply();
        }
    }
}
