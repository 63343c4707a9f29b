/*
 * Stores a Long setting through the SharedPreferences long accessors and takes its server value
 * from JSON via optLong.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A long setting, such as a time or a delay.
 */
public class LongItem extends BaseItem<Long> {

    public LongItem(String key, Long defaultValue, boolean isServer, int valueSyncMode) {
        super(key, defaultValue, isServer, valueSyncMode);
    }

    @Override
    protected Long onLoad(SharedPreferences sp) {
        // getLong takes a primitive default, so mValue is unboxed and must not be null; the same
        // holds for optLong below.
        return sp.getLong(mKey, mValue);
    }

    @Override
    protected void onSave(SharedPreferences.Editor editor, Long value) {
        editor.putLong(mKey, value);
    }

    @Override
    protected Long onUpdate(JSONObject json) {
        return json.optLong(mServerKey, mValue);
    }
}
