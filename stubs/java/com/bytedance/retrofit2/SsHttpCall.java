// Stand-in for the retrofit fork's call (com.bytedance.retrofit2): runs the request through the
// interceptors in order, then sends it with OkHttp and converts the body (String, byte[] or JSON).
package com.bytedance.retrofit2;

import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class SsHttpCall<T> implements Call<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Request request;
    private final List<Interceptor> interceptors;
    private final OkHttpClient client;
    private final Type bodyType;
    private volatile okhttp3.Call rawCall;
    private volatile boolean canceled;

    /** client may be null: the shared OkHttp3Builder client is used then. */
    public SsHttpCall(Request request, List<Interceptor> interceptors, OkHttpClient client, Type bodyType) {
        this.request = request;
        this.interceptors = interceptors == null ? new ArrayList<Interceptor>() : interceptors;
        this.client = client;
        this.bodyType = bodyType == null ? String.class : bodyType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SsResponse<T> execute() throws Exception {
        // This stub lets execute() run again on the same call, sending the request anew each time;
        // the library allows one execution per call and throws IllegalStateException on the
        // second, so a call must be cloned before it is resent.
        List<Interceptor> snapshot = new ArrayList<>(interceptors);
        SsResponse<?> response = new RealChain(snapshot, 0, request).proceed(request);
        return (SsResponse<T>) convert(response);
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SsResponse<T> response;
                try {
                    response = execute();
                } catch (Throwable t) {
                    callback.onFailure(SsHttpCall.this, t);
                    return;
                }
                callback.onResponse(SsHttpCall.this, response);
            }
        });
    }

    @Override
    public void cancel() {
        canceled = true;
        okhttp3.Call c = rawCall;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public Call<T> clone() {
        return new SsHttpCall<>(request, interceptors, client, bodyType);
    }

    private SsResponse<?> convert(SsResponse<?> response) {
        Object body = response.body();
        if (!(body instanceof byte[])) {
            return response;
        }
        byte[] bytes = (byte[]) body;
        Object converted;
        if (bodyType == byte[].class) {
            converted = bytes;
        } else if (bodyType == String.class || bodyType == Object.class) {
            converted = new String(bytes, StandardCharsets.UTF_8);
        } else if (response.isSuccessful()) {
            converted = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), bodyType);
        } else {
            converted = null;
        }
        return new SsResponse<>(response.code(), response.headers(), converted);
    }

    private SsResponse<byte[]> send(Request req) throws IOException {
        if (canceled) {
            throw new IOException("Canceled");
        }
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(req.getUrl());
        String contentType = null;
        for (Header h : req.getHeaders()) {
            if ("Content-Type".equalsIgnoreCase(h.getName())) {
                contentType = h.getValue();
            }
            b.addHeader(h.getName(), h.getValue());
        }
        RequestBody body = null;
        if (req.getBody() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            req.getBody().writeTo(out);
            String type = contentType != null ? contentType : req.getBody().mimeType();
            body = RequestBody.create(out.toByteArray(), type == null ? null : MediaType.parse(type));
        } else if ("POST".equals(req.getMethod()) || "PUT".equals(req.getMethod())) {
            body = RequestBody.create(new byte[0], null);
        }
        b.method(req.getMethod(), body);
        OkHttpClient c = client != null ? client : OkHttp3Builder.getOkHttpClient();
        okhttp3.Call call = c.newCall(b.build());
        rawCall = call;
        if (canceled) {
            call.cancel();
        }
        try (Response r = call.execute()) {
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < r.headers().size(); i++) {
                headers.add(new Header(r.headers().name(i), r.headers().value(i)));
            }
            byte[] bytes = r.body() != null ? r.body().bytes() : new byte[0];
            return new SsResponse<>(r.code(), headers, bytes);
        }
    }

    private final class RealChain implements Interceptor.Chain {
        private final List<Interceptor> chain;
        private final int index;
        private final Request request;

        RealChain(List<Interceptor> chain, int index, Request request) {
            this.chain = chain;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public SsResponse<?> proceed(Request request) throws IOException {
            if (index >= chain.size()) {
                return send(request);
            }
            try {
                return chain.get(index).intercept(new RealChain(chain, index + 1, request));
            } catch (IOException e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
