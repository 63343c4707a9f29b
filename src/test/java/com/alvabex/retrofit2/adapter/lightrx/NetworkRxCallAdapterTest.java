/*
 * Runs a service interface, built by ProxyRetrofitUtils.createSsService, against a local
 * MockWebServer, and checks how each response is adapted into a lightrx stream. setUp starts a
 * fresh server and builds the Api against its base URL, and tearDown shuts the server down. Each
 * test enqueues a canned response, subscribes through collect, and inspects the recorded events:
 * the raw SsResponse, a Result wrapper, or a body decoded into Item, along with errors for failing
 * statuses and for a stopped server.
 */
package com.alvabex.retrofit2.adapter.lightrx;

import static org.junit.Assert.*;

import com.alvabex.hostcommon.proxy.utils.ProxyRetrofitUtils;
import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Subscriber;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkRxCallAdapterTest {
    /**
     * Three return shapes: the whole response, a Result, and a decoded body that takes an id query
     * parameter.
     */
    interface Api {
        @GET("/raw")
        Observable<SsResponse<String>> raw();

        @GET("/result")
        Observable<Result<String>> result();

        @GET("/item")
        Observable<Item> item(@Query("id") int id);
    }

    static class Item {
        String name;
    }

    /** Collects what a stream emits; "done" after completion. */
    static <T> List<Object> collect(Observable<T> observable) {
        final List<Object> events = new ArrayList<>();
        // The list is returned as soon as subscribe returns, so the tests rely on the call having
        // delivered its events by then.
        observable.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                events.add(t);
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }

            @Override
            public void onCompleted() {
                events.add("done");
            }
        });
        return events;
    }

    private MockWebServer server;
    private Api api;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        api = ProxyRetrofitUtils.createSsService(server.url("/").toString(), Api.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void serviceCallsAdaptToResponseResultAndBody() throws Exception {
        server.enqueue(new MockResponse().setBody("x"));
        List<Object> raw = collect(api.raw());
        assertEquals("x", ((SsResponse<?>) raw.get(0)).body());
        assertEquals("done", raw.get(1));

        server.enqueue(new MockResponse().setBody("y"));
        Result<?> result = (Result<?>) collect(api.result()).get(0);
        assertFalse(result.isError());
        assertEquals("y", result.response().body());

        server.enqueue(new MockResponse().setBody("{\"name\":\"n\"}"));
        List<Object> item = collect(api.item(7));
        assertEquals("n", ((Item) item.get(0)).name);
        // The raw and result calls made two earlier requests; taking those off the server's queue
        // first leaves the item request third.
        server.takeRequest();
        server.takeRequest();
        assertEquals("/item?id=7", server.takeRequest().getPath());
    }

    @Test
    public void errorStatusesAndFailures() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        List<Object> item = collect(api.item(1));
        // A 404 on a body type yields one event, the HttpException, with no "done" after it.
        assertEquals(1, item.size());
        assertEquals(404, ((HttpException) item.get(0)).code());
        assertEquals("HTTP 404", ((HttpException) item.get(0)).getMessage());

        // a Result carries an error status as a response
        server.enqueue(new MockResponse().setResponseCode(404));
        Result<?> status = (Result<?>) collect(api.result()).get(0);
        assertEquals(404, status.response().code());

        // With the server stopped the connection fails: a Result stream emits an error result and
        // then completes, while the raw stream fails with an IOException.
        server.shutdown();
        List<Object> failed = collect(api.result());
        assertTrue(((Result<?>) failed.get(0)).isError());
        assertEquals("done", failed.get(1));
        assertTrue(collect(api.raw()).get(0) instanceof IOException);
    }
}
