// Stand-in for the crash SDK entry (com.bytedance.crash.Npth). Plain: it keeps the callbacks, tags,
// SDK versions and attachments it is given where they can be read back, logs, and sends nothing.
package com.bytedance.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Npth {
    private static final Map<CrashType, List<ICrashCallback>> sCallbacks = new EnumMap<>(CrashType.class);
    private static final Map<String, String> sTags = new ConcurrentHashMap<>();
    private static final Map<Integer, String> sSdks = new ConcurrentHashMap<>();
    private static final Map<CrashType, List<AttachUserData>> sUserData = new EnumMap<>(CrashType.class);

    public static synchronized void registerCrashCallback(ICrashCallback callback, CrashType type) {
        List<ICrashCallback> list = sCallbacks.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            sCallbacks.put(type, list);
        }
        list.add(callback);
    }

    public static synchronized List<ICrashCallback> getCrashCallbacks(CrashType type) {
        List<ICrashCallback> list = sCallbacks.get(type);
        return list == null ? new ArrayList<ICrashCallback>() : new ArrayList<>(list);
    }

    public static void addTag(String key, String value) {
        sTags.put(key, value);
        Log.d("Npth", "tag " + key + " = " + value);
    }

    public static void addTags(Map<String, String> tags) {
        sTags.putAll(tags);
    }

    public static Map<String, String> getTags() {
        return sTags;
    }

    public static void registerSdk(int sdkId, String version) {
        sSdks.put(sdkId, version);
    }

    public static Map<Integer, String> getSdks() {
        return sSdks;
    }

    public static synchronized void addAttachUserData(AttachUserData userData, CrashType type) {
        List<AttachUserData> list = sUserData.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            sUserData.put(type, list);
        }
        list.add(userData);
    }

    public static synchronized List<AttachUserData> getAttachUserData(CrashType type) {
        List<AttachUserData> list = sUserData.get(type);
        return list == null ? new ArrayList<AttachUserData>() : new ArrayList<>(list);
    }
}
