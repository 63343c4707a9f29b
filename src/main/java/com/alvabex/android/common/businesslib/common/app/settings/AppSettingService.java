package com.alvabex.android.common.businesslib.common.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.tv.hostbase.service.IAppSettingService;
import com.bytedance.common.utility.Logger;
import com.bytedance.module.container.creator.Creator;
import com.bytedance.module.container.creator.SingletonCreatorWrapper;
import com.pluto.Pluto;

import org.json.JSONObject;

import java.util.Map;

/**
 * The "globalsetting" service the plug-in looks up: AppSettings as its SharedPreferences, as JSON
 * of the stored values, and as item metadata.
 */
public class AppSettingService implements IAppSettingService {
    private static final String TAG = "AppSettingService";
    /** The store name AppSettings saves under. */
    private static final String SP_NAME = "app_setting";

    public static Creator<IAppSettingService> createCreator() {
        return new SingletonCreatorWrapper<>(new Creator<IAppSettingService>() {
            @Override
            public Class<IAppSettingService> getKey() {
                return IAppSettingService.class;
            }

            @Override
            public IAppSettingService get(Object... params) {
                return new AppSettingService();
            }
        });
    }

    /** The host has no settings request of its own; settings reach AppSettings.updateSettingsFromServer. */
    @Override
    public void tryGetSettings() {
        Logger.d(TAG, "tryGetSettings: no settings request in the host");
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
        Logger.d(TAG, "onRemoteConfigUpdate " + success);
    }

    @Override
    public SharedPreferences getAppSettingSp() {
        return Pluto.getSharedPreferences(AppSettings.getInstance().mContext, SP_NAME, Context.MODE_PRIVATE);
    }

    /** The stored values, keyed as saved. */
    @Override
    public JSONObject getAppSetting() {
        return new JSONObject(getAppSettingSp().getAll());
    }

    @Override
    public Map<String, String> getAppSettingsItemDescs() {
        return AppSettings.getInstance().getAllItemDescs();
    }

    @Override
    public Object getAppSettingsItemList() {
        return AppSettings.getInstance().getAllItems();
    }
}
