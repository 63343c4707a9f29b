// Stand-in for the monitor uploader (com.bytedance.article.common.monitor.a): it reports image
// request outcomes to the maker's servers. Here it only logs and keeps the recent reports; it sends
// nothing.
package com.bytedance.article.common.monitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final a sInstance = new a();
    private final List<JSONObject> reports = new ArrayList<>();

    public static a a() {
        return sInstance;
    }

    public synchronized void a(String url, int code, String ip, long id, JSONObject metric) {
        Log.d("ImageMonitor", "url=" + url + " code=" + code + " ip=" + ip + " id=" + id);
        try {
            JSONObject r = new JSONObject();
            r.put("url", url);
            r.put("code", code);
            r.put("ip", ip);
            r.put("id", id);
            r.put("metric", metric);
            reports.add(r);
            if (reports.size() > 50) {
                reports.remove(0);
            }
        } catch (Exception ignored) {
        }
    }

    /** The kept reports, oldest first. */
    public synchronized List<JSONObject> b() {
        return new ArrayList<>(reports);
    }
}
