/*
 * Keeps a small persistent log of executed urgent commands in the urgent_events file, as one JSON
 * object keyed by timestamp, and later uploads and clears it. recordEvent adds one entry through a
 * load, add and save cycle. scheduleUpload waits UrgentGuard.fixDelayMillis, reads everything on a
 * background pool, hands it to the host's uploadEvents and then writes back an empty object.
 */
package com.bytedance.urgent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class UrgentEventLog {

    /**
     * Empty arguments are left out of the entry, and the scene is stored under the key "level".
     */
    static void recordEvent(Context context, String order, String scene, String result) {
        JSONObject eventLog = new JSONObject();
        try {
            if(!TextUtils.isEmpty(order)){
                eventLog.put("order", order);
            }
            if(!TextUtils.isEmpty(scene))   {
                eventLog.put("level", scene);
            }
            if(!TextUtils.isEmpty(result)){
                eventLog.put("result", result);
            }
        } catch (JSONException ignored) {

        }
        appendEvent(context,eventLog);
    }

    static JSONObject loadEvents(Context context){
        try {
            // Any exception, such as unparsable file content, ends in the catch and yields an
            // empty object.
            JSONObject eventsJSON = new JSONObject(AppFiles.readFile(context,"urgent_events"));
            // More than ten stored events are discarded all at once, not trimmed. With 11 entries
            // on disk, the next recordEvent saves only its own event.
            if(eventsJSON.length() > 10) {
                UrgentLog.log("drop event :" + eventsJSON.toString());
                eventsJSON = new JSONObject();
            }
            return eventsJSON;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static void saveEvents(Context context, JSONObject eventsJSON) {
        AppFiles.writeFile(context, "urgent_events" ,eventsJSON.toString());
    }

    private static void appendEvent(Context context, JSONObject eventLog) {
        String eventLogStr = eventLog.toString();
        try {
            JSONObject allEvents = loadEvents(context);
            // Keys are millisecond timestamps, so two events recorded in the same millisecond
            // overwrite each other. Values are stored as JSON strings, not as nested objects.
            allEvents.put(String.valueOf(System.currentTimeMillis()),eventLogStr);
            saveEvents(context,allEvents);
            UrgentLog.log("执行指令成功: " + eventLogStr);
        } catch (JSONException e) {
            UrgentLog.log("执行指令失败: " + eventLogStr);
        }
    }

    /**
     * 延迟上报本地记录的事件，上报后清空
     */
    static void scheduleUpload(final Context context) {
        // The main looper is used only to time the delay; reading the file, uploading and clearing
        // all run on AsyncTask's thread pool.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonEvents = loadEvents(context);
                        Iterator<String> keys = jsonEvents.keys();
                        List<JSONObject> events = new ArrayList<>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonEvents.optString(key);
                            // Values that are empty or not valid JSON are dropped without notice.
                            if (!value.isEmpty()) {
                                try {
                                    events.add(new JSONObject(value));
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                        UrgentGuard.callback.uploadEvents(events);
                        UrgentLog.log("upload events:" + events.toString());
                        // The store is emptied as soon as uploadEvents returns; nothing here waits
                        // for or checks the upload itself.
                        saveEvents(context, new JSONObject());
                    }
                });
            }
        }, UrgentGuard.fixDelayMillis);
    }

}
