// Stand-in for the analytics SDK's process helpers (com.ss.android.common.util.ToolUtils).
package com.ss.android.common.util;

import android.app.Application;
import android.content.Context;

public class ToolUtils {
    public static String getCurProcessName(Context context) {
        return Application.getProcessName();
    }

    public static boolean isMainProcess(Context context) {
        String name = getCurProcessName(context);
        return name != null && name.equals(context.getPackageName());
    }

    public static boolean isMessageProcess(Context context) {
        String name = getCurProcessName(context);
        return name != null && name.endsWith(":push");
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getPath();
    }
}
