/*
 * Callbacks for splash and schema activities. The splash callbacks cover focus, key events, new
 * intents, create and destroy, state saving and back presses, and several return a boolean. Other
 * methods supply the main page Intent and pass updated app settings as a JSONObject.
 */
package com.alvabex.android.tv.hostbase.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONObject;

public interface IPluginService {
    boolean onSplashWindowFocusChanged(boolean hasFocus);

    boolean dispatchSplashKeyEvent(KeyEvent event);

    void onSplashNewIntent(Intent intent);

    void onSplashCreate(Activity activity);

    void onSplashDestroy(Activity activity);

    boolean onSplashSaveInstanceState(Bundle outState);

    boolean onSplashBackPressed();

    Intent getMainPageIntent(Context context);

    void onSchemaCreate(Activity activity);

    void onSchemaDestroy(Activity activity);

    void tryUpdateAppSetting(JSONObject settings);
}
