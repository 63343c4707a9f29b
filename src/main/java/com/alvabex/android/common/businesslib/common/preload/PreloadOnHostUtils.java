/*
 * Reads the preload switch from AppSettings and takes launch details from the intent of the first
 * activity in ActivityStack2's list. From that intent it reads the data Uri, the category and
 * group_id query parameters of that Uri, and the component class name. Every reader returns null
 * when there is no activity, no intent data or no component.
 */
package com.alvabex.android.common.businesslib.common.preload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.commonbase.ActivityStack2;
import com.bytedance.common.utility.Logger;

import java.util.List;

/**
 * Home-data preload on the host: whether it is switched on, and the launch schema the home data is
 * preloaded for. The schema is the data of the intent that started the app's first activity;
 * category and group id are its query parameters.
 */
public class PreloadOnHostUtils {
    private static final String TAG = "PreloadOnHostUtils";

    public static boolean isPreloadOnHost() {
        return AppSettings.getInstance().preloadOnHost.enable();
    }

    /** The host adds no preload cache interceptor of its own, so there is nothing to take out. */
    public static void removePreloadCacheInterceptor() {
        Logger.d(TAG, "removePreloadCacheInterceptor: none installed");
    }

    public static Uri getSchemaUri() {
        Intent intent = getLaunchIntent();
        return intent != null ? intent.getData() : null;
    }

    public static String getSchemaCategory() {
        Uri uri = getSchemaUri();
        return uri != null && uri.isHierarchical() ? uri.getQueryParameter("category") : null;
    }

    public static String getSchemaGroupId() {
        Uri uri = getSchemaUri();
        return uri != null && uri.isHierarchical() ? uri.getQueryParameter("group_id") : null;
    }

    /** The class name of the app's first activity. */
    public static String getComponentName() {
        Intent intent = getLaunchIntent();
        return intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : null;
    }

    private static Intent getLaunchIntent() {
        List<Activity> activities = ActivityStack2.getActivityList();
        // A null or empty list means no activity is on record yet, so every schema reader gets
        // null instead of an exception from get(0).
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        return activities.get(0).getIntent();
    }
}
