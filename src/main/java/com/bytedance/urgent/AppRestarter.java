/*
 * Restarts the app in three steps: kill every running process named exactly as the package, start
 * the host's main activity in a fresh task, then kill the current process. The activity class
 * comes from UrgentGuard.callback, which must be set before restartApp runs.
 */
package com.bytedance.urgent;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * 杀进程重启
 */
public class AppRestarter {

    static void restartApp(Context context) {
        /**
         * 首先杀死
         */
        String processName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // TextUtils.equals needs an exact match, so processes whose names add a suffix to the
            // package name are left running.
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (TextUtils.equals(info.processName, processName)) {
                    android.os.Process.killProcess(info.pid);
                    UrgentLog.log("before goMainActivity, killProcess " + info.processName);
                }
            }
        }
        Intent intent = new Intent(context, UrgentGuard.callback.getMainActivityClass());
        /**
         * FLAG_ACTIVITY_CLEAR_TASK:启动前清除任务栈中已有的Activity
         */
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        /**
         * 杀死自己的pid
         */
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
