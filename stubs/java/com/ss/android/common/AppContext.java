// Stand-in for the analytics SDK's app-identity interface (com.ss.android.common.AppContext).
package com.ss.android.common;

import android.content.Context;

public interface AppContext {
    String getStringAppName();

    String getAppName();

    String getVersion();

    String getFeedbackAppKey();

    String getChannel();

    String getTweakedChannel();

    int getVersionCode();

    String getAbClient();

    long getAbFlag();

    String getAbGroup();

    String getAbFeature();

    String getDeviceId_2();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    String getManifestVersion();

    int getAid();

    String getAbVersion();

    Context getContext();
}
