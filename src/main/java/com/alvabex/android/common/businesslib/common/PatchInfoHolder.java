/*
 * Returns a new empty JSON array on every call, so a caller may add to it without affecting anyone
 * else.
 */
package com.alvabex.android.common.businesslib.common;

import org.json.JSONArray;

/**
 * The hot patches applied in this process, for the plug-in. None is applied in this build.
 */
public class PatchInfoHolder {

    public static JSONArray getPatchInfos() {
        return new JSONArray();
    }
}
