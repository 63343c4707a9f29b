// Stand-in for the retrofit fork's client.Request (com.bytedance.retrofit2.client): method, URL,
// headers, body, an extra-info tag and the interceptor timing metrics.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;
    private final Object extraInfo;
    private final Metrics metrics;

    private Request(Builder b) {
        this.method = b.method;
        this.url = b.url;
        this.headers = Collections.unmodifiableList(new ArrayList<>(b.headers));
        this.body = b.body;
        this.extraInfo = b.extraInfo;
        this.metrics = b.metrics != null ? b.metrics : new Metrics();
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedOutput getBody() {
        return body;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /** Time each interceptor spent, by interceptor name. */
    public static final class Metrics {
        public final Map<String, Long> requestInterceptDuration = new ConcurrentHashMap<>();
        public final Map<String, Long> responseInterceptDuration = new ConcurrentHashMap<>();
    }

    public static final class Builder {
        private String method = "GET";
        private String url;
        private List<Header> headers = new ArrayList<>();
        private TypedOutput body;
        private Object extraInfo;
        private Metrics metrics;

        public Builder() {
        }

        Builder(Request r) {
            this.method = r.method;
            this.url = r.url;
            this.headers = new ArrayList<>(r.headers);
            this.body = r.body;
            this.extraInfo = r.extraInfo;
            this.metrics = r.metrics;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers == null ? new ArrayList<Header>() : new ArrayList<>(headers);
            return this;
        }

        public Builder method(String method, TypedOutput body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder extraInfo(Object extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
