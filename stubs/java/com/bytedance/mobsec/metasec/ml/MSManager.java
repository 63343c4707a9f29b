// Stand-in for the MetaSec security SDK's manager (com.bytedance.mobsec.metasec.ml.MSManager). Plain:
// keeps the ids, collect mode and reports it is given where they can be read back, logs, sends
// nothing.
package com.bytedance.mobsec.metasec.ml;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MSManager {
    public final MSConfig config;
    public volatile String deviceId;
    public volatile String installId;
    public volatile String sessionId;
    public volatile int collectMode = -1;
    public final List<String> reports = new CopyOnWriteArrayList<>();

    MSManager(MSConfig config) {
        this.config = config;
        deviceId = config.deviceId;
        installId = config.installId;
        sessionId = config.sessionId;
    }

    public void report(String type) {
        reports.add(type);
        Log.d("MSManager", "report (not sent) " + type);
    }

    public void setCollectMode(int mode) {
        collectMode = mode;
    }

    public void setDeviceID(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstallID(String installId) {
        this.installId = installId;
    }

    public void setSessionID(String sessionId) {
        this.sessionId = sessionId;
    }
}
