/*
 * A singleton over the preferences file named after the package with _preferences appended, opened
 * through Pluto, offering string reads.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pluto.Pluto;

/**
 * The app's default preferences (package name + "_preferences").
 */
public class PreferenceHelper {
    private static volatile PreferenceHelper sInstance;
    private final SharedPreferences mSp;
    private final Context mContext;

    private PreferenceHelper(Context context) {
        mContext = context;
        mSp = Pluto.getSharedPreferences(context, context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // one helper per application instance
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            // The caller's context is reduced to its application context, so passing an Activity
            // neither keeps that Activity nor forces a rebuild; a rebuild happens only when the
            // application context itself changes.
            synchronized (PreferenceHelper.class) {
                if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
                    sInstance = new PreferenceHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        return mSp.getString(key, defaultValue);
    }
}
