/*
 * Settings service that the plug-in gets from the module container through a creator wrapped in
 * SingletonCreatorWrapper. It fetches server settings in the background, including after each
 * successful remote config update. It also gives read access to the app_setting store, to its
 * values as JSON, and to AppSettings' item metadata.
 */
package com.alvabex.android.common.businesslib.common.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.android.common.businesslib.common.network.NetworkHelper;
import com.alvabex.android.tv.hostbase.service.IAppSettingService;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.module.container.creator.Creator;
import com.bytedance.module.container.creator.SingletonCreatorWrapper;
import com.pluto.Pluto;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The "globalsetting" service the plug-in looks up: AppSettings as its SharedPreferences, as JSON
 * of the stored values, and as item metadata.
 */
public class AppSettingService implements IAppSettingService {
    private static final String TAG = "AppSettingService";
    /** The store name AppSettings saves under. */
    private static final String SP_NAME = "app_setting";
    private static final String SETTINGS_PATH = "/service/settings/v2/";
    /**
     * 1024 * 1024 = 1,048,576, passed to NetworkHelper.executeGet as its first argument.
     */
    private static final int MAX_RESPONSE_LENGTH = 1024 * 1024;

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

    /**
     * Requests the app settings from the API host off the main thread. A good answer is kept as
     * files/urgent_settings for the urgent module and its data.app reaches AppSettings and its
     * listeners; a failed or empty one changes nothing.
     */
    @Override
    public void tryGetSettings() {
        // Runs on a ThreadPlus worker, so the network call stays off the caller's thread.
        ThreadPlus.submitRunnable(new Runnable() {
            @Override
            public void run() {
                String response = NetworkHelper.executeGet(MAX_RESPONSE_LENGTH, "https://" + NetHostUtils.getApiHost() + SETTINGS_PATH, true);
                try {
                    // Parsing comes first. A null or malformed body, or one without data.app,
                    // throws before anything is written, so a saved file always holds a body that
                    // parsed this far.
                    JSONObject app = new JSONObject(response).getJSONObject("data").getJSONObject("app");
                    Context context = AppSettings.getInstance().mContext;
                    // The whole raw body replaces any earlier file, and try-with-resources closes
                    // the stream even when write fails. A failed write also skips the settings
                    // update below.
                    try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "urgent_settings"))) {
                        out.write(response.getBytes(StandardCharsets.UTF_8));
                    }
                    // AppSettings gets only the data.app object, not the whole body.
                    AppSettings.getInstance().updateSettingsFromServer(app);
                } catch (Exception e) {
                    // Every failure ends here and is only logged; nothing retries.
                    Logger.w(TAG, "settings not updated: " + e);
                }
            }
        });
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
        Logger.d(TAG, "onRemoteConfigUpdate " + success);
        // A failed remote config update triggers no fetch.
        if (success) {
            tryGetSettings();
        }
    }

    @Override
    public SharedPreferences getAppSettingSp() {
        // Reads through Pluto under the same store name AppSettings uses, with AppSettings' own
        // Context.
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
