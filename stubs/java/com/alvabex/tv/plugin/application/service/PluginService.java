// Stand-in for the business plug-in's host service (com.alvabex.tv.plugin.application.service.PluginService,
// loaded by name from the plug-in com.alvabex.tv.plugin). Plain: it handles no splash or schema event,
// offers no main page, and keeps the last settings it is given. Taking over the splash, it tells the
// host that the main launch has finished (LaunchUtils.setMainLaunchFinished), as the real one does once
// its main page is up, so the host's deferred launch work runs, and asks the host's "globalsetting"
// service for the settings (tryGetSettings), as a plug-in does.
package com.alvabex.tv.plugin.application.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alvabex.android.tv.hostbase.service.IAppSettingService;
import com.alvabex.android.tv.hostbase.service.IPluginService;
import com.alvabex.hostcommon.proxy.utils.LaunchUtils;
import com.bytedance.module.container.AppServiceManager;

import org.json.JSONObject;

public class PluginService implements IPluginService {
    public volatile JSONObject lastSettings;

    @Override
    public boolean onSplashWindowFocusChanged(boolean hasFocus) {
        return false;
    }

    @Override
    public boolean dispatchSplashKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onSplashNewIntent(Intent intent) {
    }

    @Override
    public void onSplashCreate(Activity activity) {
        LaunchUtils.setMainLaunchFinished();
        AppServiceManager.get(IAppSettingService.class).tryGetSettings();
    }

    @Override
    public void onSplashDestroy(Activity activity) {
    }

    @Override
    public boolean onSplashSaveInstanceState(Bundle outState) {
        return false;
    }

    @Override
    public boolean onSplashBackPressed() {
        return false;
    }

    @Override
    public Intent getMainPageIntent(Context context) {
        return null;
    }

    @Override
    public void onSchemaCreate(Activity activity) {
    }

    @Override
    public void onSchemaDestroy(Activity activity) {
    }

    @Override
    public void tryUpdateAppSetting(JSONObject settings) {
        lastSettings = settings;
    }
}
