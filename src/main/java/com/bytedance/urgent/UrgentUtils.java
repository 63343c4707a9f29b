/*
 * Helpers for the urgent screen: a short toast from a string resource, debug logging through
 * UrgentLog, and a POST that moves UrgentLog's blocking call onto the AsyncTask pool and passes
 * its status and body on.
 */
package com.bytedance.urgent;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

/**
 * Toast, log and HTTP helpers of the urgent screen.
 */
class UrgentUtils {

    interface HttpCallback {
        void onResponse(int status, String response);
    }

    static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    static void log(String msg) {
        UrgentLog.log(msg);
    }

    /** POSTs a JSON body off the main thread; the callback runs on that thread. */
    static void post(final String url, final Map<String, ?> query, final String body, final HttpCallback cb) {
        // Runs on the shared AsyncTask pool, so the caller, even the main thread, never waits on
        // the network.
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // No headers are passed, so the body always goes as JSON in UTF-8, and an IO
                // failure answers -1 with a null response.
                UrgentLog.post(url, query, body, null, new UrgentLog.HttpCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        if (cb != null) {
                            cb.onResponse(statusCode, response);
                        }
                    }
                });
            }
        });
    }
}
