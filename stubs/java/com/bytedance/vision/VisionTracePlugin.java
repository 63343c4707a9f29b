// Stand-in for the vision plug-in class VisionTracePlugin (com.bytedance.vision.VisionTracePlugin), which VisionManager loads by
// name from the plug-in com.alvabex.plugin.vision. Plain: it keeps its handle and the events and data
// it receives where they can be read back.
package com.bytedance.vision;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VisionTracePlugin {
    public static volatile Object handle;
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public String key() {
        return "VisionTracePlugin";
    }

    public long delay() {
        return 0;
    }

    public void onInit(Object visionHandle) {
        handle = visionHandle;
    }

    public void onEvent(int event, String timestamp) {
        received.add("event:" + event);
    }

    public void onReceive(String data) {
        received.add("data:" + data);
    }
}
