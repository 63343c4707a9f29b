// Stand-in for the analytics SDK's v3 event entry (com.ss.android.common.lib.AppLogNewUtils). Plain:
// keeps each event (name and params) in a list the app can read back, logs it, and sends nothing.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLogNewUtils {
    public static final List<Event> sEvents = new CopyOnWriteArrayList<>();

    public static void onEventV3(String event, JSONObject params) {
        sEvents.add(new Event(event, params));
        Log.d("AppLogNewUtils", event + " " + params);
    }

    public static final class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }
}
