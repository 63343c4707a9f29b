// Stand-in for the cloud-command uploader (com.monitor.cloudmessage.h, the class the code writes as
// a_2). Plain: it keeps the items it is given where they can be read back and sends nothing.
package com.monitor.cloudmessage.h;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {
    private static final List<Object> sItems = new CopyOnWriteArrayList<>();

    public static void a(com.monitor.cloudmessage.h.b.a item) {
        sItems.add(item);
    }

    public static void a(com.monitor.cloudmessage.h.b.b item) {
        sItems.add(item);
    }

    public static List<Object> getItems() {
        return sItems;
    }
}
