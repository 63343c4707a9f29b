// Stand-in for a cloud-command file upload item (com.monitor.cloudmessage.h.b.a).
package com.monitor.cloudmessage.h.b;

public class a {
    public final String type;
    public final long time;
    public final boolean wifiOnly;
    public final String commandId;
    public final com.monitor.cloudmessage.h.a.a files;
    public final Object extra;
    public boolean done;

    public a(String type, long time, boolean wifiOnly, String commandId, com.monitor.cloudmessage.h.a.a files, Object extra) {
        this.type = type;
        this.time = time;
        this.wifiOnly = wifiOnly;
        this.commandId = commandId;
        this.files = files;
        this.extra = extra;
    }

    public void a(boolean done) {
        this.done = done;
    }
}
