/*
 * Uses the same key and value pairing as EventParams, with only string values in buildJsonObject
 * and a put that ignores null targets and JSON errors.
 */
package com.alvabex.android.common.businesslib.legacy.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for event params.
 */
public class JsonUtils {

    /** Builds an object from key, value pairs; a trailing key without a value is left out. */
    public static JSONObject buildJsonObject(String... params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            // The i + 1 bound stops before an unpaired last item; with ("k", "v", "x") only k is
            // set.
            for (int i = 0; i + 1 < params.length; i += 2) {
                appendJsonObject(json, params[i], params[i + 1]);
            }
        }
        return json;
    }

    /** Puts the value under the key; a null object or key is ignored. */
    public static void appendJsonObject(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            // A JSONException from put is dropped and leaves the object unchanged.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
