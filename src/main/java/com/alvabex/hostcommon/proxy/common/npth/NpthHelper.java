/*
 * Passes crash-report tags and SDK version registrations on to Npth, and drops any call whose tag,
 * value or version is null or empty.
 */
package com.alvabex.hostcommon.proxy.common.npth;

import android.text.TextUtils;

import com.bytedance.crash.Npth;

import java.util.HashMap;
import java.util.Map;

public class NpthHelper {

    public static void registerTag(String tag, String value) {
        // Each call wraps its one pair in a fresh single-entry map, because Npth.addTags takes a
        // map.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(value)) {
            Map<String, String> map = new HashMap<>();
            map.put(tag, value);
            Npth.addTags(map);
        }
    }

    public static void registerSDK(int sdkId, String version){
        if(TextUtils.isEmpty(version)){
            return;
        }
        Npth.registerSdk(sdkId, version);
    }
}
