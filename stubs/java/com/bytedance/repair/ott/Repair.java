// Stand-in for the native crash repairs (com.bytedance.repair.ott.Repair). Plain: the native fixes
// can't be had; each applied fix is kept and logged.
package com.bytedance.repair.ott;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Repair {
    private static final List<String> sApplied = new CopyOnWriteArrayList<>();

    public static void fixStageFright4() {
        sApplied.add("stagefright4");
        Log.d("Repair", "fixStageFright4");
    }

    public static void fixSkPaintDestructor4(int cacheLength) {
        sApplied.add("skpaint4:" + cacheLength);
        Log.d("Repair", "fixSkPaintDestructor4 " + cacheLength);
    }

    public static List<String> getApplied() {
        return sApplied;
    }
}
