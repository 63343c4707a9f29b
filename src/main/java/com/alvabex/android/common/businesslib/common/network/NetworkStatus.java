/*
 * A thin static front over NetworkHelper: a connectivity check, a POST that turns every failure
 * into CommonHttpException, and a GET that passes NetworkHelper's result through unchanged.
 */
package com.alvabex.android.common.businesslib.common.network;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.retrofit2.SsResponse;

import java.nio.charset.StandardCharsets;

/**
 * Connectivity and simple requests through the app's client (see NetworkHelper). The int first
 * argument is the largest body accepted, in bytes (0 or less: no limit).
 */
public class NetworkStatus {

    public static boolean isNetworkOn() {
        return NetworkHelper.isNetworkOn();
    }

    /**
     * Posts data compressed as asked and returns the body; a failure or an error status throws
     * CommonHttpException.
     */
    public static String post(int maxLength, String url, byte[] data, NetworkUtils.CompressType compressType, String contentType) {
        SsResponse<byte[]> response;
        try {
            response = NetworkHelper.postBytes(maxLength, url, data, compressType, contentType);
        } catch (Exception e) {
            throw new CommonHttpException("POST " + url + " failed", e);
        }
        // A response that arrives but is not successful, such as status 404, becomes
        // CommonHttpException carrying that code, which keeps it apart from the transport failure
        // above.
        if (!response.isSuccessful()) {
            throw new CommonHttpException(response.code(), "HTTP " + response.code());
        }
        // The body bytes are decoded as UTF-8 whatever charset the response declares; a missing
        // body gives an empty string, not null.
        return response.body() == null ? "" : new String(response.body(), StandardCharsets.UTF_8);
    }

    /**
     * GETs the url and returns the body; null when the request fails.
     */
    public static String fetchResponse(int maxLength, String url) {
        return NetworkHelper.executeGet(maxLength, url, false);
    }
}
