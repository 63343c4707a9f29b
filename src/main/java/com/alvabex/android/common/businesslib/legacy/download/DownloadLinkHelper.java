/*
 * Creates a DownloadInfo through DownloadManager. On the main thread it enqueues the download with
 * a completion callback; on a worker thread it downloads at once and then runs the same callback.
 * The callback reads info.status to choose the toasts and whether to open the file. Every toast is
 * posted to the main looper, so it shows on the main thread from either path.
 */
package com.alvabex.android.common.businesslib.legacy.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvabex.android.foundation.download.download.DownloadInfo;
import com.alvabex.android.foundation.download.download.DownloadManager;
import com.alvabex.android.foundation.download.download.DownloadUtils;
import com.alvabex.android.tv.R;
import com.alvabex.hostcommon.proxy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Starts a download of a link into the app's storage and returns its record id. Called on the main
 * thread the transfer runs in the background; called on a worker thread it runs there and has
 * finished when this returns.
 */
public class DownloadLinkHelper {

    /**
     * @param isShowError    toast when the download fails
     * @param isShowComplete toast when the download finishes
     * @param showToast      toast when the download starts
     * @param isApp          open the finished file (an APK goes to the installer)
     * @return the download id, or -1 for an empty URL
     */
    public static long downloadUrlLink(String url, String name, final Context context, final boolean isShowError,
                                       final boolean isShowComplete, boolean showToast, final boolean isApp,
                                       JSONObject extra) {
        // A null context also returns -1, not only an empty URL, and nothing is created or
        // toasted.
        if (TextUtils.isEmpty(url) || context == null) {
            return -1;
        }
        final DownloadManager manager = DownloadManager.getInstance(context);
        final DownloadInfo info = manager.createDownload(url, name);
        if (showToast) {
            toast(context, R.string.download_start);
        }
        // Both paths share this callback, so success and failure are handled the same way; because
        // it reads info.status, it must run only after the transfer has ended.
        Runnable onFinished = new Runnable() {
            @Override
            public void run() {
                if (info.status == DownloadInfo.STATUS_SUCCESSFUL) {
                    if (isShowComplete) {
                        toast(context, R.string.download_complete);
                    }
                    if (isApp) {
                        DownloadUtils.startViewIntent(context, info.id, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else if (isShowError) {
                    toast(context, R.string.download_failed);
                }
            }
        };
        // The thread decides the path, so a main-thread caller is never blocked by the transfer,
        // while a worker caller gets the finished result before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            manager.enqueue(info, onFinished);
        } else {
            manager.download(info);
            // Runs right after download returns on this same thread, so info.status already holds
            // the final state.
            onFinished.run();
        }
        // On the main-thread path the id is returned before the transfer ends.
        return info.id;
    }

    private static void toast(final Context context, final int resId) {
        // Posting to the main looper lets a worker-thread caller show toasts, which need a thread
        // with a Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showCenterToast(context, resId);
            }
        });
    }
}
