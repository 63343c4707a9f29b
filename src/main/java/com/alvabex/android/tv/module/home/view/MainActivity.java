/*
 * Gates the launcher screen on stored privacy consent, then loads the base plug-in through
 * PluginLoadHelper. Without consent it listens on the consent prefs file and shows the dialog; the
 * first change that makes consent true unregisters the listener and starts the load. On success
 * the plug-in's IPluginService receives the splash lifecycle calls and supplies the main page
 * intent. Until then pluginService is null, and every hook falls back to the activity's own
 * behavior.
 */
package com.alvabex.android.tv.module.home.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alvabex.android.privacy.NewUserPrivacyDialog;
import com.alvabex.android.tv.hook.PrivacyApiHookHelper;
import com.alvabex.android.tv.hostbase.service.IPluginService;
import com.alvabex.android.tv.service.launch.PluginLoadHelper;
import com.alvabex.hostcommon.proxy.common.main.BaseMainHelper;
import com.pluto.Pluto;
import com.veldavia.builddependencies.dependency.ServiceManager;

/**
 * The home screen (LAUNCHER and LEANBACK_LAUNCHER). A new user first gets the consent dialog; once
 * consent is stored, it waits for the base plug-in and hands the splash lifecycle, the keys and then
 * the main page over to the plug-in's IPluginService.
 */
public class MainActivity extends Activity implements PluginLoadHelper.PluginStateListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private BaseMainHelper mainHelper;
    private PluginLoadHelper pluginLoadHelper;
    /**
     * Stays null until a load succeeds and the service is found; every splash hook below checks
     * it.
     */
    IPluginService pluginService;
    /**
     * Set only when consent was missing at onCreate; onDestroy uses it to know whether a listener
     * is still registered.
     */
    private SharedPreferences privacyPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the consent check, because the back and destroy handlers use it on both
        // paths.
        mainHelper = new BaseMainHelper(this);
        mainHelper.onCreate();
        if (PrivacyApiHookHelper.isPrivacyOk()) {
            startPluginLoad();
        } else {
            // Both consent dialogs store agreement_confirm in this file (FocusHelper.acceptPrivacy).
            privacyPrefs = Pluto.getSharedPreferences(this, "user_privacy_dialog", MODE_PRIVATE);
            privacyPrefs.registerOnSharedPreferenceChangeListener(this);
            // Shown once the activity's own window is up, so the dialog's window lies above it.
            getWindow().getDecorView().post(() -> new NewUserPrivacyDialog(this).show());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in the file are ignored, and consent is checked again so that a write that
        // doesn't grant it can't start the load.
        if ("agreement_confirm".equals(key) && PrivacyApiHookHelper.isPrivacyOk()) {
            // Unregistering before the load starts means a later write to the file can't start a
            // second load.
            privacyPrefs.unregisterOnSharedPreferenceChangeListener(this);
            startPluginLoad();
        }
    }

    private void startPluginLoad() {
        pluginLoadHelper = new PluginLoadHelper(this);
        pluginLoadHelper.start();
    }

    @Override
    public void onLoadSuccess() {
        // The service is provided by the loaded plug-in, so it can be null if the plug-in didn't
        // register one.
        pluginService = ServiceManager.getService(IPluginService.class);
        // If the activity is finishing by the time the load ends, no splash calls are made and no
        // main page is started.
        if (pluginService == null || isFinishing()) {
            return;
        }
        // The splash is created before the main page intent is asked for.
        pluginService.onSplashCreate(this);
        Intent mainPage = pluginService.getMainPageIntent(this);
        if (mainPage != null) {
            startActivity(mainPage);
        }
    }

    @Override
    public void onLoadFailure() {
        // Nothing can be shown without the base plug-in.
        finish();
    }

    @Override
    public void onFirstRetry() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The plug-in sees keys first; if it consumes one, the activity's normal dispatch is
        // skipped.
        if (pluginService != null && pluginService.dispatchSplashKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pluginService != null) {
            pluginService.onSplashWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (pluginService != null) {
            pluginService.onSplashNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pluginService != null) {
            pluginService.onSplashSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        // The plug-in handles back first; if it doesn't, BaseMainHelper decides what back does.
        if (pluginService != null && pluginService.onSplashBackPressed()) {
            return;
        }
        mainHelper.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Still set if the user leaves before consenting, so the listener is removed here.
        if (privacyPrefs != null) {
            privacyPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (pluginService != null) {
            pluginService.onSplashDestroy(this);
        }
        // Plug-in and helper teardown run before super.onDestroy, in the reverse of their setup
        // order.
        mainHelper.onDestroy();
        super.onDestroy();
    }
}
