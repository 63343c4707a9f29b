/*
 * Adds a debug log line for each response on top of HostInterceptor, giving the request URL and
 * status code, as in "<url> -> 200".
 */
package com.alvabex.android.common.businesslib.common.app;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.alvabex.android.common.businesslib.common.network.HostInterceptor;

/**
 * The app's request interceptor: HostInterceptor's host rewriting and environment headers, and a
 * log line for each response.
 */
public class RequestInterceptor extends HostInterceptor {
    @Override
    protected void onResponse(Request request, SsResponse response) {
        // Nothing is logged when Logger.debug() is false or the response is null.
        if (Logger.debug() && response != null) {
            Logger.d("RequestInterceptor", request.getUrl() + " -> " + response.code());
        }
    }
}
