/*
 * Rewrites each outgoing request before passing it down the interceptor chain.
 * NetHostUtils.resolveUrl adjusts the URL, with urlType 1 when the request's extra info is an
 * image-request context and 0 otherwise. When ConfigGate is enabled, headers taken from BoeHelper
 * are added. intercept times the rewrite and the onResponse hook separately and stores both
 * durations in the request's metrics under one key.
 */
package com.alvabex.android.common.businesslib.common.network;

import android.os.SystemClock;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.util.URIUtils;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.facebook.net.FrescoRequestContext;
import com.facebook.net.RetryInterceptManager;
import com.alvabex.android.common.businesslib.common.monitor.MonitorHelper;
import com.alvabex.android.common.businesslib.common.util.ConfigGate;
import com.alvabex.android.foundation.image.network.ImageRequestContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HostInterceptor implements Interceptor {
    @Override
    public SsResponse intercept(Chain chain) throws RetryInterceptManager.RetryWrapException, IOException {
        // uptimeMillis is monotonic, so wall-clock changes cannot skew the measured milliseconds.
        Long start = SystemClock.uptimeMillis();
        Request newRequest = rewriteRequest(chain.request());
        if (newRequest.getMetrics() != null) {
            newRequest.getMetrics().requestInterceptDuration.put("NetHostInterceptor", (SystemClock.uptimeMillis() - start));
        }
        // The rewritten request is what goes on, so later interceptors and the network see the
        // resolved URL and any added headers.
        SsResponse response = chain.proceed(newRequest);
        Long startResponse = SystemClock.uptimeMillis();
        onResponse(newRequest,response);
        if (newRequest.getMetrics() != null) {
            newRequest.getMetrics().responseInterceptDuration.put("NetHostInterceptor", (SystemClock.uptimeMillis() - startResponse));
        }
        return response;
    }

    public Request rewriteRequest(Request request) {
        if (request == null) {
            return null;
        }
        boolean imgRequest = false;
        if (request.getExtraInfo() != null) {
            imgRequest = request.getExtraInfo() instanceof FrescoRequestContext || request.getExtraInfo() instanceof ImageRequestContext;
        }
        Request newRequest = request
                .newBuilder()
                .url(NetHostUtils.resolveUrl(request.getUrl(), imgRequest ? 1 : 0))
                .build();
        if (Logger.debug()) {
            Logger.d("HostInterceptor", "intercept request: mainProcess = " + MonitorHelper.isMainProcess() + ", request = " + newRequest.getUrl());
        }
        // Headers are added only when ttEnv is non-empty, and for paths where BoeHelper.isLogPath
        // is true only while PPE is open. isPpeOpen is checked before isBoeOpen, so at most one of
        // X-Use-Ppe and X-Use-Boe is added.
        if (newRequest != null && ConfigGate.isEnabled()) {
            String path = URIUtils.safeCreateUri(newRequest.getUrl()).getPath();
            String ttEnv = BoeHelper.getTtEnv();
            if (!ttEnv.isEmpty() && (!BoeHelper.isLogPath(path) || BoeHelper.isPpeOpen())) {
                // The headers are copied into a new list, and the added ones go after the existing
                // headers.
                List<Header> headers = new ArrayList(newRequest.getHeaders());
                if (BoeHelper.isPpeOpen()) {
                    headers.add(new Header("X-Use-Ppe", "1"));
                } else if (BoeHelper.isBoeOpen()) {
                    headers.add(new Header("X-Use-Boe", "1"));
                }
                // The literal value "empty" still allows the Ppe/Boe header but suppresses
                // X-Tt-Env.
                if (!"empty".equals(ttEnv)) {
                    headers.add(new Header("X-Tt-Env", ttEnv));
                }
                newRequest = newRequest.newBuilder().headers(headers).build();
            }
        }
        return newRequest;
    }

    /**
     * Empty hook for subclasses. Its running time is still recorded as the response intercept
     * duration.
     */
    protected void onResponse(Request request, SsResponse response) {
    }
}
