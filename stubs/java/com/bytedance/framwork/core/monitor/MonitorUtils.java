// Stand-in for the maker's performance-monitor SDK entry (com.bytedance.framwork.core.monitor.MonitorUtils):
// keeps the background flag the app sets; reports nothing.
package com.bytedance.framwork.core.monitor;

public class MonitorUtils {
    private static volatile boolean sIsBackGround;

    public static void setIsBackGround(boolean isBackGround) {
        sIsBackGround = isBackGround;
    }
}
