/*
 * Drives image loading through FrescoUtils against a local MockWebServer that serves a generated
 * PNG, checking request building, controller setup, bitmap callbacks, image-monitor reports,
 * disk-cache presence and clearing, and failure paths. Fresco fetches and writes caches on
 * background executors, so the helpers alternate idling the Robolectric main looper with short
 * sleeps until a result or condition appears. Each test gets a fresh server in setUp and shuts it
 * down in tearDown, and the drawee view is created only once Fresco is ready.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.network.NetworkImageMonitorTest;
import com.alvabex.android.foundation.image.Image;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real Bitmap encoding and decoding, which png() and the width check
 * rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostApiImagesTest {
    private MockWebServer server;
    private SimpleDraweeView view;

    @Before
    public void setUp() throws Exception {
        // the app start sets Fresco up on a pool thread (async_init_fresco is on by default)
        for (int i = 0; i < 500 && view == null; i++) {
            try {
                view = new SimpleDraweeView(BaseApplication.getInst());
            } catch (NullPointerException notYet) {
                Thread.sleep(20);
            }
        }
        // Every fetch a test expects needs its own enqueued response on this server.
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Encodes an opaque 8×6 bitmap as PNG; the width 8 is what the success path checks.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static MockResponse image() {
        // Each response serves one request, so every expected fetch enqueues a new one.
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png()));
    }

    /** Runs the main looper until the callback has answered or 10 s have passed. */
    private static Object[] await(AtomicReference<Object[]> result) throws InterruptedException {
        // Leaves the result null on timeout, which callers catch with assertNotNull.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    /**
     * Same 10 s polling budget as await, and the condition is evaluated once more after the loop
     * so a last-moment change still counts.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Stores the outcome as an array whose first slot names it; success adds the bitmap and
     * whether it arrived on the main looper, failure adds the throwable, cancel adds nothing.
     */
    private static FrescoUtils.FrescoBitmapCallback<Bitmap> callback(final AtomicReference<Object[]> result) {
        return new FrescoUtils.FrescoBitmapCallback<Bitmap>() {
            @Override
            public void onSuccess(Uri uri, Bitmap bitmap) {
                result.set(new Object[]{"success", bitmap, Looper.myLooper() == Looper.getMainLooper()});
            }

            @Override
            public void onFailure(Uri uri, Throwable throwable) {
                result.set(new Object[]{"failure", throwable});
            }

            @Override
            public void onCancel(Uri uri) {
                result.set(new Object[]{"cancel"});
            }
        };
    }

    @Test
    public void imagesLoadFromLoopbackCacheOnDiskAndClear() throws Exception {
        // Fresco must already be initialized by the application start.
        assertTrue(Fresco.hasBeenInitialized());
        String url = server.url("/img/a.png").toString();

        Image image = new Image();
        image.url = url;
        // Three entries yield only two requests, so the empty string is dropped; the second
        // request still carries the image's 40×30 resize options.
        image.urlList = Arrays.asList(url, server.url("/img/mirror.png").toString(), "");
        image.width = 40;
        image.height = 30;
        ImageRequest[] requests = FrescoUtils.createImageRequests(image);
        assertEquals(2, requests.length);
        assertEquals(Uri.parse(url), requests[0].getSourceUri());
        assertEquals(new ResizeOptions(40, 30), requests[1].getResizeOptions());
        // Zero width and height overrides produce a request with no resize options.
        assertNull(FrescoUtils.createImageRequests(image, 0, 0)[0].getResizeOptions());

        // Only the controller type is checked for this call.
        FrescoUtils.displayImage(view, url, 20, 10);
        assertTrue(view.getController() instanceof PipelineDraweeController);

        server.enqueue(image());
        AtomicReference<Object[]> result = new AtomicReference<>();
        FrescoUtils.loadImageBitmap(url, null, callback(result));
        Object[] got = await(result);
        assertNotNull(got);
        assertEquals("success", got[0]);
        assertEquals(8, ((Bitmap) got[1]).getWidth());
        // The success callback must be delivered on the main looper.
        assertEquals(true, got[2]);
        // the image loader reported the request to the image monitor
        assertEquals(url, NetworkImageMonitorTest.lastReport().getString("url"));
        // The monitor records the HTTP status as well as the URL.
        assertEquals(200, NetworkImageMonitorTest.lastReport().getInt("code"));

        // disk-cache writes and clears run on Fresco's background executors
        Uri uri = Uri.parse(url);
        // The image counts as downloaded only once the background disk write has finished.
        assertTrue(waitFor(() -> FrescoUtils.isImageDownloaded(uri)));
        assertTrue(FrescoUtils.getCachedImageOnDisk(uri).length() > 0);
        // Clearing is also asynchronous, so the test polls until the image is gone before
        // expecting no cached file.
        FrescoUtils.clearCaches();
        assertTrue(waitFor(() -> !FrescoUtils.isImageDownloaded(uri)));
        assertNull(FrescoUtils.getCachedImageOnDisk(uri));

        String other = server.url("/img/b.png").toString();
        server.enqueue(image());
        // The prefetch fetches a second path, which needs its own enqueued response.
        FrescoUtils.download(BaseApplication.getInst(), other, 10, 10);
        assertTrue(waitFor(() -> FrescoUtils.isImageDownloaded(Uri.parse(other))));
    }

    @Test
    public void failuresAndEmptyUrlsAreReported() throws Exception {
        // A 404 must reach onFailure with a non-null throwable and still be reported to the
        // monitor with code 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        AtomicReference<Object[]> result = new AtomicReference<>();
        FrescoUtils.loadImageBitmap(server.url("/missing.png").toString(), null, callback(result));
        Object[] got = await(result);
        assertNotNull(got);
        assertEquals("failure", got[0]);
        assertNotNull(got[1]);
        assertEquals(server.url("/missing.png").toString(), NetworkImageMonitorTest.lastReport().getString("url"));
        assertEquals(404, NetworkImageMonitorTest.lastReport().getInt("code"));

        AtomicReference<Object[]> none = new AtomicReference<>();
        // An empty URL must produce no callback at all once the main looper is drained.
        FrescoUtils.loadImageBitmap("", null, callback(none));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(none.get());
    }
}
