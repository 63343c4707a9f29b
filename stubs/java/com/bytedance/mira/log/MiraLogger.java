// Stand-in for the plug-in framework's logger (com.bytedance.mira.log.MiraLogger).
package com.bytedance.mira.log;

import android.util.Log;

public class MiraLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
