/*
 * Key-based lookups into ChannelInfoStore that return a string, a boolean or a raw object; only
 * getBooleanInfo takes a default, which it passes along with the key.
 */
package com.alvabex.hostcommon.proxy.utils;

import com.alvabex.android.common.businesslib.channel.ChannelInfoStore;

public class HostBuildUtilsCompactApp320 {

    @NewProxy(version = 321)
    public static String getStringInfo(String key) {
        return ChannelInfoStore.getString(key);
    }

    @NewProxy(version = 321)
    public static boolean getBooleanInfo(String key, boolean defaultValue) {
        return ChannelInfoStore.getBoolean(key, defaultValue);
    }

    @NewProxy(version = 321)
    public static Object getInfo(String key) {
        return ChannelInfoStore.getValue(key);
    }
}
