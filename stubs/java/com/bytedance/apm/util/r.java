// Stand-in for the APM process-name helper (com.bytedance.apm.util.r).
package com.bytedance.apm.util;

import android.app.Application;
import android.content.Context;

public final class r {
    public static String a(Context context) {
        return Application.getProcessName();
    }
}
