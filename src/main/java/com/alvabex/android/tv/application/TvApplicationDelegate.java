/*
 * Static helpers that TvApplication calls during attach to read its identity from the package
 * manager and the manifest meta-data; the constants give the fixed names and meta-data keys.
 */
package com.alvabex.android.tv.application;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bytedance.common.utility.android.ManifestData;

/**
 * The identity TvApplication hands to BaseApplication: fixed app name, aid and feedback key, and
 * the version, update version code and channel that the manifest carries.
 */
public class TvApplicationDelegate {
    /**
     * Passed to BaseApplication as the app name and, by TvHotfixHost, in the urgent common params.
     */
    public static final String APP_NAME = "alvabex_tv";
    public static final String FEEDBACK_KEY = "alvabex_tv_feedback";
    /**
     * The meta-data key that getUpdateVersionCode reads from the manifest.
     */
    public static final String META_UPDATE_VERSION_CODE = "update_version_code";
    public static final String META_CHANNEL = "channel";

    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    static int getUpdateVersionCode(Context context) {
        return ManifestData.getInt(context, META_UPDATE_VERSION_CODE);
    }

    static String getChannel(Context context) {
        // The channel comes from the manifest meta-data under META_CHANNEL.
        return ManifestData.getString(context, META_CHANNEL);
    }
}
