/*
 * Tests how XGThreadPoolManager maps pool requests onto shared or private executors, and that
 * SafeStringDecoder decodes bytes and chars as String does.
 */
package com.alvabex.jupiter;

import com.alvabex.jupiter.thread.XGThreadPoolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JupiterTest {

    @Test
    public void sharedPoolsRunTasksAndCannotBeShutDown() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        // Both shared pools must run their task within five seconds.
        XGThreadPoolManager.executeNormalTask(done::countDown);
        XGThreadPoolManager.executeCachedTask(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        // A fixed pool of 4 maps to the shared normal pool, whose shutdown calls are ignored:
        // shutdownNow returns no tasks and the pool never reports shut down.
        ExecutorService shared = XGThreadPoolManager.newFixedThreadPool(4);
        assertSame(XGThreadPoolManager.defaultNormalThreadPool, shared);
        shared.shutdown();
        assertTrue(shared.shutdownNow().isEmpty());
        assertFalse(shared.isShutdown());
    }

    @Test
    public void poolRequestsMapToSharedOrPrivatePools() {
        // Core size 0 with a SynchronousQueue maps to the shared cached pool.
        assertSame(XGThreadPoolManager.defaultCachedThreadPool,
                XGThreadPoolManager.newThreadPoolExecutor(0, 8, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()));
        // Core 2 with a LinkedBlockingQueue maps to the shared normal pool.
        assertSame(XGThreadPoolManager.defaultNormalThreadPool,
                XGThreadPoolManager.newThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        // A single-thread request gets its own pool, which can really be shut down.
        ExecutorService serial = XGThreadPoolManager.newFixedThreadPool(1);
        assertNotSame(XGThreadPoolManager.defaultNormalThreadPool, serial);
        serial.shutdown();
        assertTrue(serial.isShutdown());
    }

    @Test
    public void safeStringDecoderDecodesAsStringDoes() throws Exception {
        // "é" takes two UTF-8 bytes, so the bytes run h=0, é=1–2, l=3, l=4, o=5, and offset 3
        // length 2 decodes to "ll".
        byte[] bytes = "héllo".getBytes(StandardCharsets.UTF_8);
        assertEquals("héllo", SafeStringDecoder.decodeBytes(bytes, "UTF-8"));
        assertEquals("ll", SafeStringDecoder.decodeBytes(bytes, 3, 2, StandardCharsets.UTF_8));
        // Offset 1 length 2 skips the 'x' and gives "ab".
        assertEquals("ab", SafeStringDecoder.decodeChars(new char[]{'x', 'a', 'b'}, 1, 2));
    }
}
