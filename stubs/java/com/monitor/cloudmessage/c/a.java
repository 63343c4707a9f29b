// Stand-in for one cloud command (com.monitor.cloudmessage.c.a); c() is its command id.
package com.monitor.cloudmessage.c;

public class a {
    private final String commandId;

    public a(String commandId) {
        this.commandId = commandId;
    }

    public String c() {
        return commandId;
    }
}
