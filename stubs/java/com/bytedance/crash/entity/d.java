// Stand-in for the crash SDK's crash bean (com.bytedance.crash.entity.d): the fields of one report as
// JSON.
package com.bytedance.crash.entity;

import org.json.JSONException;
import org.json.JSONObject;

public final class d {
    private final JSONObject json = new JSONObject();

    public static d a(StackTraceElement throwTrace, String stackTrace, String message, String threadName,
                      boolean ensure, String name, String type) {
        d bean = new d();
        bean.a("frame", String.valueOf(throwTrace));
        bean.a("data", stackTrace);
        bean.a("message", message);
        bean.a("thread_name", threadName);
        bean.a("is_ensure", ensure);
        bean.a("name", name);
        bean.a("ensure_type", type);
        return bean;
    }

    public void a(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public JSONObject getJson() {
        return json;
    }
}
