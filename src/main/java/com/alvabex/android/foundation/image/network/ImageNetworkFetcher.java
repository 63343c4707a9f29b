/*
 * Wraps the OkHttp image fetcher so that each fetch is reported once to the callback held by
 * ImageNetworkHooks. The constructor rebuilds the client with an interceptor that turns every
 * non-2xx answer into an exception, so those fetches end in onFailure instead of onResponse. fetch
 * wraps the caller's callback and reports failures before passing them on. Successes are reported
 * from onFetchCompletion, after the bytes have been read.
 */
package com.alvabex.android.foundation.image.network;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The image loader's network fetcher: it fetches through the given OkHttp client and reports each
 * request's success or error to ImageNetworkHooks' callback. A non-2xx answer fails as an
 * HttpResponseException carrying its status code.
 */
public class ImageNetworkFetcher extends OkHttpNetworkFetcher {

    public ImageNetworkFetcher(OkHttpClient client) {
        // newBuilder copies the given client's settings into a new client, so the caller's client
        // gets no interceptor and keeps its own behavior.
        super(client.newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (!response.isSuccessful()) {
                // The body is never handed on here, so the response is closed before the throw to
                // release its connection.
                response.close();
                throw new HttpResponseException(response.code(), "HTTP " + response.code());
            }
            return response;
        }).build());
    }

    @Override
    public void fetch(final OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback) {
        super.fetch(fetchState, new NetworkFetcher.Callback() {
            @Override
            public void onResponse(InputStream response, int responseLength) throws IOException {
                // Responses are passed through unreported; the success report comes later, from
                // onFetchCompletion.
                callback.onResponse(response, responseLength);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The failure is reported before the caller's callback runs, so the hook sees it
                // even if that callback throws.
                report(fetchState, throwable);
                callback.onFailure(throwable);
            }

            @Override
            public void onCancellation() {
                callback.onCancellation();
            }
        });
    }

    @Override
    public void onFetchCompletion(OkHttpNetworkFetchState fetchState, int byteSize) {
        super.onFetchCompletion(fetchState, byteSize);
        // A null throwable tells report that the fetch succeeded.
        report(fetchState, null);
    }

    private static void report(OkHttpNetworkFetchState fetchState, Throwable throwable) {
        ImageNetworkHooks.Callback callback = ImageNetworkHooks.getCallback();
        if (callback == null) {
            return;
        }
        // The fetch id is parsed as a decimal long, so report needs numeric ids; for example "42"
        // is reported as 42.
        long id = Long.parseLong(fetchState.getId());
        String url = fetchState.getUri().toString();
        if (throwable == null) {
            callback.onSuccess(id, fetchState.submitTime, url, null, null, null);
        } else {
            callback.onError(id, fetchState.submitTime, url, null, throwable, null);
        }
    }
}
