// Stand-in for the retrofit fork's intercept.Interceptor (com.bytedance.retrofit2.intercept).
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;

import java.io.IOException;

public interface Interceptor {
    SsResponse<?> intercept(Chain chain) throws Exception;

    interface Chain {
        Request request();

        SsResponse<?> proceed(Request request) throws IOException;
    }
}
