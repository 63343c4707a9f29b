/*
 * Logging under one tag, the host's common request params and a blocking POST for the urgent
 * module. newParams copies the host callback's common params into a fresh ordered map that callers
 * then extend. post builds a request from a URL, query, body and headers and reports back through
 * HttpCallback, with -1 when no response came.
 */
package com.bytedance.urgent;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Log and plain HTTP helpers of the urgent module. post runs on the calling thread, through the
 * app's shared OkHttp client.
 */
class UrgentLog {

    private static final String TAG = "Urgent";

    /**
     * Called once per post with the HTTP status, or -1, and the body text, which may be null.
     */
    interface HttpCallback {
        void onResponse(int statusCode, String body);
    }

    static void log(String msg) {
        Log.d(TAG, msg);
    }

    static void onFixStart() {
        log("urgent fix start at " + System.currentTimeMillis());
    }

    /** The host's common params, to which a request adds its own. */
    static Map<String, Object> newParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        // With no callback registered, or one that answers null, the result is empty; the copy
        // into a new LinkedHashMap keeps the host's order, and keys a caller adds don't reach the
        // host's map.
        Map<String, Object> common = UrgentGuard.callback == null ? null : UrgentGuard.callback.getCommonParams();
        if (common != null) {
            params.putAll(common);
        }
        return params;
    }

    /** POSTs body to url with the query params and headers; an IO failure answers status -1. */
    static void post(String url, Map<String, ?> query, String body, Map<String, String> headers, HttpCallback cb) {
        // Values reported when anything fails before a response: status -1 and a null body.
        int status = -1;
        String response = null;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (query != null) {
                for (Map.Entry<String, ?> e : query.entrySet()) {
                    urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            // A Content-Type in the headers chooses the body's media type; an absent or empty one
            // falls back to JSON in UTF-8.
            String contentType = headers == null ? null : headers.get("Content-Type");
            // A null body is sent as an empty string, so the POST always has a body.
            Request.Builder request = new Request.Builder().url(urlBuilder.build())
                    .post(RequestBody.create(body == null ? "" : body,
                            MediaType.parse(TextUtils.isEmpty(contentType) ? "application/json; charset=utf-8" : contentType)));
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // header replaces any earlier value of the same name rather than adding a
                    // second one.
                    request.header(e.getKey(), e.getValue());
                }
            }
            try (Response resp = client().newCall(request.build()).execute()) {
                status = resp.code();
                response = resp.body() == null ? null : resp.body().string();
            }
        } catch (IOException | IllegalArgumentException e) {
            log("post " + url + " failed: " + e);
        }
        // The callback runs on this same calling thread, after the response has been closed.
        if (cb != null) {
            cb.onResponse(status, response);
        }
    }

    /**
     * Nothing happens for null, and any failure to close is swallowed.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static OkHttpClient client() {
        return OkHttp3Builder.getOkHttpClient();
    }
}
