/*
 * Persists a String setting with SharedPreferences and takes its server value from JSON.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A string setting; its default may be null.
 */
public class StringItem extends BaseItem<String> {

    public StringItem(String key, String defaultValue, boolean isServer, int valueSyncMode) {
        super(key, defaultValue, isServer, valueSyncMode);
    }

    @Override
    protected String onLoad(SharedPreferences sp) {
        return sp.getString(mKey, mValue);
    }

    @Override
    protected void onSave(SharedPreferences.Editor editor, String value) {
        editor.putString(mKey, value);
    }

    @Override
    protected String onUpdate(JSONObject json) {
        // has() is checked first so that only a missing key falls back to mValue, which may be
        // null; a present key always yields optString's text.
        return json.has(mServerKey) ? json.optString(mServerKey) : mValue;
    }
}
