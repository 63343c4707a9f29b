/*
 * Holds one process-wide callback that ImageNetworkFetcher reads on each fetch failure or
 * completion. Setting a callback replaces the previous one, and null turns reporting off because
 * report returns early when it finds no callback.
 */
package com.alvabex.android.foundation.image.network;

import com.bytedance.ttnet.http.HttpRequestInfo;

import org.json.JSONObject;

/**
 * One callback slot that the image loader reports each network request to.
 */
public class ImageNetworkHooks {
    public interface Callback {
        void onSuccess(long id, long startTimestamp, String url, HttpRequestInfo info, Throwable extra, JSONObject metric);

        void onError(long id, long startTimestamp, String url, HttpRequestInfo info, Throwable throwable, JSONObject metric);
    }

    /**
     * volatile, so a callback set on one thread is seen by fetch threads without any locking.
     */
    private static volatile Callback sCallback;

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    public static Callback getCallback() {
        return sCallback;
    }
}
