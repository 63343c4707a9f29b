/*
 * Persists a Set<String> setting through the SharedPreferences string-set accessors and builds it
 * from a JSON array on the server side.
 */
package com.alvabex.storage.sp.item;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A set-of-strings setting; on the server it is a JSON array.
 */
public class StringSetItem extends BaseItem<Set<String>> {

    public StringSetItem(String key, Set<String> defaultValue, boolean isServer, int valueSyncMode) {
        super(key, defaultValue, isServer, valueSyncMode);
    }

    @Override
    protected Set<String> onLoad(SharedPreferences sp) {
        // The null fallback marks a missing key, so mValue is returned as it is rather than
        // copied.
        Set<String> stored = sp.getStringSet(mKey, null);
        // A copy, because the set SharedPreferences returns must not be changed.
        return stored == null ? mValue : new HashSet<>(stored);
    }

    @Override
    protected void onSave(SharedPreferences.Editor editor, Set<String> value) {
        editor.putStringSet(mKey, value);
    }

    @Override
    protected Set<String> onUpdate(JSONObject json) {
        JSONArray array = json.optJSONArray(mServerKey);
        if (array == null) {
            return mValue;
        }
        // Duplicates collapse and order is lost, so ["a","b","a"] becomes {a, b}; non-string
        // elements are converted by optString.
        Set<String> value = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            value.add(array.optString(i));
        }
        return value;
    }
}
