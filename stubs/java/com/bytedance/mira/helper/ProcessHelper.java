// Stand-in for the plug-in framework's process helper (com.bytedance.mira.helper.ProcessHelper): the main
// process is the one named after the package.
package com.bytedance.mira.helper;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.mira.Mira;

public class ProcessHelper {
    public static boolean isMainProcess(Context context) {
        Mira.attachContext(context);
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return TextUtils.isEmpty(name) || TextUtils.equals(name, context.getPackageName());
    }
}
