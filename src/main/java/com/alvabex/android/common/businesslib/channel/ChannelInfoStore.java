/*
 * Holds the channel JSON that ChannelConfig stores and exposes optString, optBoolean and opt
 * lookups on it.
 */
package com.alvabex.android.common.businesslib.channel;

import org.json.JSONObject;

public class ChannelInfoStore {
    private static JSONObject jsonInfo = null;
    public static void setInfo(JSONObject json){
        jsonInfo = json;
    }
    public static String getString(String key){
        if(jsonInfo != null)
            return jsonInfo.optString(key);
        // Before setInfo is called, string and value lookups return null, while getBoolean returns
        // the caller's default.
        return null;
    }
    public static boolean getBoolean(String key, boolean defValue){
        if(jsonInfo != null)
            return jsonInfo.optBoolean(key, defValue);
        return defValue;
    }
    public static Object getValue(String key){
        if(jsonInfo != null)
            return jsonInfo.opt(key);
        return null;
    }
}
