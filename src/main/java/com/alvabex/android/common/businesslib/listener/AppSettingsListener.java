/*
 * A callback contract for settings: raw and updated server JSON, load and save hooks, and login
 * and logout events.
 */
package com.alvabex.android.common.businesslib.listener;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A party interested in the app settings. Listeners are registered in ServiceRegistry under this
 * interface; AppSettings hands each server update to them.
 */
public interface AppSettingsListener {
    void onSettingsReceived(JSONObject settings);

    /**
     * @return whether the listener changed stored data because of the update.
     */
    boolean onSettingsUpdated(JSONObject settings);

    /**
     * onLoadData is handed the SharedPreferences to read from, and onSaveData an Editor to write
     * into.
     */
    void onLoadData(SharedPreferences sp);

    void onSaveData(SharedPreferences.Editor editor);

    void onLogin();

    void onLogout();
}
