// Stand-in for the retrofit fork's SsResponse (com.bytedance.retrofit2): status, headers and body.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;

import java.util.Collections;
import java.util.List;

public class SsResponse<T> {
    private final int code;
    private final List<Header> headers;
    private final T body;

    public SsResponse(int code, List<Header> headers, T body) {
        this.code = code;
        this.headers = headers == null ? Collections.<Header>emptyList() : headers;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T body() {
        return body;
    }

    public List<Header> headers() {
        return headers;
    }
}
