// Stand-in for a cloud-command status item (com.monitor.cloudmessage.h.b.b).
package com.monitor.cloudmessage.h.b;

public class b {
    public final long time;
    public final boolean wifiOnly;
    public final String commandId;
    public final Object extra;
    public int status;
    public String message;

    public b(long time, boolean wifiOnly, String commandId, Object extra) {
        this.time = time;
        this.wifiOnly = wifiOnly;
        this.commandId = commandId;
        this.extra = extra;
    }

    public void a(int status) {
        this.status = status;
    }

    public void a(String message) {
        this.message = message;
    }
}
