/*
 * Downloads an update APK on a pool thread and opens the system installer on it. download uses the
 * given URL, or, when that is null, asks the API host's version check for data.download_url. fetch
 * streams the body into cache/urgent/update.apk, and install hands that file to an ACTION_VIEW
 * intent through a FileProvider URI. The shared current field holds whichever call is running so
 * that release can cancel it. The released flag, which each download clears, keeps a finished
 * download from being installed after a release.
 */
package com.bytedance.urgent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Downloads the app's latest full APK, named by the update check on the API host (or given), and
 * hands it to the installer through UrgentFileProvider.
 */
class UpdateDownloader {

    /**
     * Subfolder of the cache directory that holds update.apk; install's FileProvider lookup works
     * only for a path that its provider is set up to serve.
     */
    static final String APK_DIR = "urgent";

    /**
     * The call now running, either the version check or the APK fetch; it is volatile so that
     * release, on another thread, sees it, and fetch clears it when it ends.
     */
    private static volatile Call current;
    /**
     * Set by release and cleared by download; it is read only after fetch returns, just before
     * install.
     */
    private static volatile boolean released;

    static void download(Activity activity, final String apkUrl) {
        final Context context = activity.getApplicationContext();
        // Cleared before the task starts, so a release left from an earlier download doesn't block
        // this one's install.
        released = false;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null apkUrl means ask the server; an empty URL, given or answered, is stopped
                // by the check below.
                String url = apkUrl != null ? apkUrl : queryApkUrl();
                if (TextUtils.isEmpty(url)) {
                    UrgentLog.log("no apk to download");
                    return;
                }
                // Every download writes this same path, so a new one overwrites the last APK.
                File apk = new File(new File(context.getCacheDir(), APK_DIR), "update.apk");
                // released is read after the copy has finished, so a release that arrives after
                // the last byte still stops the install.
                if (fetch(url, apk) && !released) {
                    install(context, apk);
                }
            }
        });
    }

    /** Stops a running download; its APK is not installed. */
    static void release() {
        // Set before the cancel, so the install check in download sees it even when no call is
        // current at this moment.
        released = true;
        Call call = current;
        if (call != null) {
            call.cancel();
        }
    }

    private static String queryApkUrl() {
        try {
            // The check URL carries the host's common params as query parameters, each value
            // turned to text with String.valueOf, so a null value is sent as the text null.
            HttpUrl.Builder url = HttpUrl.get("https://" + HostResolver.getApiHost() + "/check_version/v6/").newBuilder();
            for (Map.Entry<String, Object> e : UrgentLog.newParams().entrySet()) {
                url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
            Call call = OkHttp3Builder.getOkHttpClient().newCall(new Request.Builder().url(url.build()).build());
            // Published so that release can cancel the check; a cancelled call throws from
            // execute, lands in the catch and gives null.
            current = call;
            try (Response response = call.execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
                // A missing data object and a missing download_url both give null, which download
                // treats as nothing to fetch.
                return data == null ? null : data.optString("download_url", null);
            }
        } catch (Exception e) {
            UrgentLog.log("update check failed: " + e);
            return null;
        }
    }

    private static boolean fetch(String url, File apk) {
        File dir = apk.getParentFile();
        // With no folder, and none that can be made, there is nothing to write into, so the
        // download fails at once.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            Call call = OkHttp3Builder.getOkHttpClient().newCall(new Request.Builder().url(url).build());
            current = call;
            try (Response response = call.execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                in = response.body().byteStream();
                // The file is opened only after a successful response, so an error status leaves
                // any earlier APK untouched.
                out = new FileOutputStream(apk);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return true;
            }
        } catch (Exception e) {
            UrgentLog.log("apk download failed: " + e);
            // A failure mid-copy, including a cancel by release, deletes the partly written APK so
            // that it is never installed.
            AppFiles.deleteRecursively(apk);
            return false;
        } finally {
            UrgentLog.closeQuietly(in);
            UrgentLog.closeQuietly(out);
            // Cleared whatever the outcome, so a release after this point has no call to cancel.
            current = null;
        }
    }

    private static void install(Context context, File apk) {
        // The authority is the package name plus .urgent.fileprovider, so the provider declared
        // for this file must use that same authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".urgent.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI; NEW_TASK is needed because the
        // activity is started from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
