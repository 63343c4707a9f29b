/*
 * Builds JSONObjects for events from alternating key and value arguments. build is an alias of of,
 * and every put goes through a helper that drops JSONException.
 */
package com.alvabex.android.common.businesslib.legacy.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event parameter helpers: a JSONObject from key/value pairs, and a put that never throws.
 */
public class EventParams {

    /**
     * Pairs are read in order: key, value, key, value. A trailing key without a value is dropped.
     */
    public static JSONObject of(Object... keyValues) {
        JSONObject json = new JSONObject();
        if (keyValues == null) {
            return json;
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Keys pass through String.valueOf, so a null key becomes "null"; for of("a", 1, "b")
            // the loop runs once and gives {"a":1}.
            put(json, String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return json;
    }

    public static JSONObject build(Object... keyValues) {
        return of(keyValues);
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            // A failing put, such as one with a NaN double, leaves the object without that key
            // instead of throwing.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
