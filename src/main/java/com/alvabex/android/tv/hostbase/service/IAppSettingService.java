/*
 * Service registered as "globalsetting". It fetches settings and is told whether a remote config
 * update succeeded. It exposes the settings as SharedPreferences, a JSONObject, item descriptions
 * and an item list.
 */
package com.alvabex.android.tv.hostbase.service;

import android.content.SharedPreferences;

import com.bytedance.module.container.AppServiceManager;

import java.util.Map;

import org.json.JSONObject;

@AppServiceManager.ServiceName(
    name = "globalsetting"
)
public interface IAppSettingService {
    void tryGetSettings();

    void onRemoteConfigUpdate(boolean success);

    SharedPreferences getAppSettingSp();

    JSONObject getAppSetting();

    Map<String, String> getAppSettingsItemDescs();

    Object getAppSettingsItemList();
}
