/*
 * Joins hotfix configuration, event upload and app credentials into the single interface the host
 * implements. It adds device identity, channel, styling resources for the urgent screen and a
 * completion callback.
 */
package com.bytedance.urgent;

import java.util.Map;

public interface HotfixHost extends HotfixConfig,
        EventUploader ,AppInfo {

    String getDeviceId();

    String getChannel();

    /** Told once an urgent fix has run. */
    void onUrgentFixDone();

    /** Drawable of the urgent screen's background. */
    int getBackgroundRes();

    /** Colour of the urgent screen's texts. */
    int getTextColorRes();

    /** Drawable of each urgent screen tile. */
    int getItemBackgroundRes();

    /** "version_code", "version_name" and "update_version_code" of the app. */
    Map<String, Object> getAppInfo();
}
