/*
 * Stores an Integer setting in SharedPreferences and reads its server value from JSON, with mValue
 * as the fallback in both.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * An int setting. Most are switches where 1 is on.
 */
public class IntItem extends BaseItem<Integer> {

    public IntItem(String key, Integer defaultValue, boolean isServer, int valueSyncMode) {
        super(key, defaultValue, isServer, valueSyncMode);
    }

    /**
     * True only for 1: 0 and the -1 "not set" defaults are off.
     */
    public boolean enable() {
        Integer value = get();
        // The null check comes first because value == 1 unboxes; any other value, such as 2, is
        // off.
        return value != null && value == 1;
    }

    @Override
    protected Integer onLoad(SharedPreferences sp) {
        // getInt takes a primitive default, so mValue is unboxed and must not be null.
        return sp.getInt(mKey, mValue);
    }

    @Override
    protected void onSave(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(mKey, value);
    }

    @Override
    protected Integer onUpdate(JSONObject json) {
        return json.optInt(mServerKey, mValue);
    }
}
