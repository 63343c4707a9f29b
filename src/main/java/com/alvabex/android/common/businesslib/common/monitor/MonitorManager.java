/*
 * Sends one monitor_init event per process, with the channel and version code. The flag check and
 * the send happen under the instance lock, so concurrent callers cannot both send.
 */
package com.alvabex.android.common.businesslib.common.monitor;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event tracking set-up of the main process: once per process it sends the launch event with the
 * channel and version.
 */
public class MonitorManager {

    private static final MonitorManager sInstance = new MonitorManager();

    private boolean inited;

    public static MonitorManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        if (inited) {
            return;
        }
        // The flag is set before sending, so even if the event call throws, init does not send
        // again.
        inited = true;
        JSONObject params = new JSONObject();
        // A failed put only leaves that field out; the event below is still sent.
        try {
            params.put("channel", BaseApplication.getInst().getChannel());
            params.put("version_code", BaseApplication.getInst().getVersionCode());
        } catch (JSONException ignored) {
        }
        AppLogNewUtils.onEventV3("monitor_init", params);
    }

    public synchronized boolean isInited() {
        return inited;
    }
}
