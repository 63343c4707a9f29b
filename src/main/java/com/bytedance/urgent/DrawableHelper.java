/*
 * Moves the urgent-order check off the calling thread by submitting it to the shared AsyncTask
 * thread pool.
 */
package com.bytedance.urgent;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Asks, off the main thread, whether an urgent order exists for a scene of the urgent screen and
 * carries it out. The callback comes on that worker thread.
 */
class DrawableHelper {

    interface ForegroundCallback {
        void onWithoutOrder();

        void onWithOrder();
    }

    static void requestOrder(Activity activity, final String scene, final ForegroundCallback callback) {
        // Only the application context is captured, so the pooled task holds no reference to the
        // Activity.
        final android.content.Context context = activity.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FixExecutor.execute(context, scene, callback);
            }
        });
    }
}
