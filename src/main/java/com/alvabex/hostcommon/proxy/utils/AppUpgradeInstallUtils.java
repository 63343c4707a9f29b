/*
 * Starts installation of a downloaded upgrade APK. On the Anhui channel it goes through the
 * ServiceClient install service; otherwise it uses a system ACTION_VIEW intent.
 * initCustomizedInstallSDK connects the shared ServiceClient, while the install and uninstall
 * helpers only fetch the instance and call it. ServiceClient failures are caught and logged, never
 * thrown to callers.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.demo.client.ServiceClient;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.veldavia.builddependencies.util.ImportantLog;

import java.io.File;

public class AppUpgradeInstallUtils {

    private static final String MIME_APK = "application/vnd.android.package-archive";
    private static final String TAG = "AppUpgradeInstallUtils";

    @NewProxy(version = 313)
    public static void installApk4Upgrade(Context context, File apkFile) {
        // A null context or file returns silently, with nothing reported to the caller.
        if (context == null || apkFile == null) {
            return;
        }
        // The boolean result of the custom install is discarded, so a failed install shows only in
        // the log.
        if (NetHostUtils.isAnhuiChannel()) {
            //安徽渠道采用定制安装
            installCustomizedApk(context, apkFile.getPath());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, MIME_APK);
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), MIME_APK);
            }
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added for application or service contexts.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @NewProxy(version = 313)
    public static void initCustomizedInstallSDK(Context context) {
        if (context == null) {
            return;
        }
        try {
            ServiceClient serviceClient = ServiceClient.getInstance(context);
            serviceClient.connect();
        } catch (Throwable throwable) {
            // Only the throwable's message is logged, which drops the stack trace, and the message
            // may be null.
            ImportantLog.e(TAG, throwable.getMessage());
        }
    }

    private static boolean installCustomizedApk(Context context, String apkFilePath) {
        if (context == null || TextUtils.isEmpty(apkFilePath)) {
            return false;
        }
        try {
            ServiceClient serviceClient = ServiceClient.getInstance(context);
            return serviceClient.installApk(apkFilePath);
        } catch (Throwable throwable) {
            ImportantLog.e(TAG, throwable.getMessage());
        }
        return false;
    }

    /**
     * Mirrors installCustomizedApk for removal by package name: it returns false on a null
     * context, an empty name or any throwable.
     */
    private static boolean uninstallCustomizedApk(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            ServiceClient serviceClient = ServiceClient.getInstance(context);
            return serviceClient.uninstallApk(pkgName);
        } catch (Throwable throwable) {
            ImportantLog.e(TAG, throwable.getMessage());
        }
        return false;
    }
}
