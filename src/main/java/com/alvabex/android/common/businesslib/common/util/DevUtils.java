/*
 * A lazily built singleton over the main_app_debug_env preferences, opened through Pluto on the
 * application. It offers boolean and string access, plus the raw SharedPreferences for other
 * operations.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.pluto.Pluto;

/**
 * The developer environment preferences (BOE, PPE, TT env). The file name holds "main_app_debug",
 * which the BOE cache wipe spares, so a switch survives the wipe it starts.
 */
public class DevUtils {
    private static final String SP_NAME = "main_app_debug_env";
    private static volatile DevUtils sInstance;
    private final SharedPreferences mSp;

    private DevUtils(Context context) {
        mSp = Pluto.getSharedPreferences(context, SP_NAME, Context.MODE_PRIVATE);
    }

    public static DevUtils getInstance() {
        // Unlike ConfigStore, the instance is never rebuilt, so it stays bound to the application
        // returned at the first call.
        if (sInstance == null) {
            synchronized (DevUtils.class) {
                if (sInstance == null) {
                    sInstance = new DevUtils(BaseApplication.getInst());
                }
            }
        }
        return sInstance;
    }

    public SharedPreferences getSharedPreferences() {
        return mSp;
    }

    public void putBoolean(String key, boolean value) {
        // Written with apply(), so reads see the value at once while the disk write happens later.
        mSp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }
}
