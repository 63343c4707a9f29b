// Stand-in for the retrofit fork's Retrofit and its Builder (com.bytedance.retrofit2): builds service
// proxies whose methods (@GET/@POST, @Query, @Body) become SsHttpCalls, adapted by the call adapter
// factories.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public final class Retrofit {
    private final String baseUrl;
    private final OkHttpClient client;
    private final List<Interceptor> interceptors;
    private final List<CallAdapter.Factory> factories;

    private Retrofit(Builder b) {
        this.baseUrl = b.baseUrl;
        this.client = b.client;
        this.interceptors = b.interceptors;
        this.factories = new ArrayList<>(b.factories);
    }

    public String baseUrl() {
        return baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <S> S create(final Class<S> service) {
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return invokeService(method, args);
                    }
                });
    }

    private Object invokeService(Method method, Object[] args) throws Exception {
        String httpMethod;
        String path;
        if (method.getAnnotation(GET.class) != null) {
            httpMethod = "GET";
            path = method.getAnnotation(GET.class).value();
        } else if (method.getAnnotation(POST.class) != null) {
            httpMethod = "POST";
            path = method.getAnnotation(POST.class).value();
        } else {
            throw new IllegalArgumentException("no HTTP method on " + method);
        }
        StringBuilder url = new StringBuilder(join(baseUrl, path));
        TypedOutput body = null;
        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation a : paramAnnotations[i]) {
                if (a instanceof Query && args[i] != null) {
                    url.append(url.indexOf("?") < 0 ? '?' : '&')
                            .append(URLEncoder.encode(((Query) a).value(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                } else if (a instanceof Body) {
                    body = (TypedOutput) args[i];
                }
            }
        }
        Request request = new Request.Builder().url(url.toString()).method(httpMethod, body).build();
        Type returnType = method.getGenericReturnType();
        for (CallAdapter.Factory factory : factories) {
            CallAdapter<?> adapter = factory.get(returnType, method.getAnnotations(), this);
            if (adapter != null) {
                return adapter.adapt(new SsHttpCall<>(request, interceptors, client, adapter.responseType()));
            }
        }
        if (returnType instanceof ParameterizedType && ((ParameterizedType) returnType).getRawType() == Call.class) {
            return new SsHttpCall<>(request, interceptors, client, ((ParameterizedType) returnType).getActualTypeArguments()[0]);
        }
        throw new IllegalArgumentException("no call adapter for " + returnType);
    }

    private static String join(String base, String path) {
        if (path.startsWith("http://") || path.startsWith("https://") || base == null) {
            return path;
        }
        String b = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return b + (path.startsWith("/") ? path : "/" + path);
    }

    public static final class Builder {
        private String baseUrl;
        private OkHttpClient client;
        private List<Interceptor> interceptors = new ArrayList<>();
        private final List<CallAdapter.Factory> factories = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /** The list is kept as given, so interceptors added to it later also apply. */
        public Builder interceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            factories.add(factory);
            return this;
        }

        public Retrofit build() {
            return new Retrofit(this);
        }
    }
}
