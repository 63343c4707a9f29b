/*
 * Tests SyncRetryProcessor against fake bus services whose lambdas all append to one shared list,
 * so each test checks both which services were called and in what order. setUp saves the services
 * that UgBusFramework held before and registers the fakes. tearDown registers the saved services
 * again, so later tests see the originals.
 */
package com.bytedance.sync.v2.process;

import com.bytedance.sync.interfaze.SyncService;
import com.bytedance.sync.v2.intf.PendingSyncService;
import com.bytedance.sync.v2.intf.SyncStateService;
import com.ss.android.ug.bus.UgBusFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConnectionSyncRetryProcessorTest {
    /**
     * A new list exists per test, because JUnit builds a fresh instance for each test method.
     */
    private final List<String> calls = new ArrayList<>();
    private SyncService oldSync;
    private SyncStateService oldState;
    private PendingSyncService oldPending;

    @Before
    public void setUp() {
        oldSync = UgBusFramework.getService(SyncService.class);
        oldState = UgBusFramework.getService(SyncStateService.class);
        oldPending = UgBusFramework.getService(PendingSyncService.class);
        UgBusFramework.registerService(SyncService.class, id -> calls.add("cancel " + id));
        // ArrayList.add always returns true, so this fake's answer rests only on the id: true for
        // every id except "7".
        UgBusFramework.registerService(SyncStateService.class, id -> calls.add("finished " + id) && !id.equals("7"));
        UgBusFramework.registerService(PendingSyncService.class, force -> calls.add("poll " + force));
    }

    @After
    public void tearDown() {
        UgBusFramework.registerService(SyncService.class, oldSync);
        UgBusFramework.registerService(SyncStateService.class, oldState);
        UgBusFramework.registerService(PendingSyncService.class, oldPending);
    }

    @Test
    public void finishSyncCancelsWhenAskedAndMarksFinished() {
        SyncRetryProcessor processor = new SyncRetryProcessor();
        assertTrue(processor.finishSync("42", true));
        assertFalse(processor.finishSync("7", false));
        // Cancelling "42" is recorded before it is marked finished. "7", finished with false,
        // records no cancel, and the fake answers false for it.
        assertEquals(List.of("cancel 42", "finished 42", "finished 7"), calls);
    }

    @Test
    public void retryPendingSyncIdsPollsAll() {
        new SyncRetryProcessor().retryPendingSyncIds(Collections.singleton("5"));
        // One id gives one poll, with force false; the id itself never reaches the pending
        // service.
        assertEquals(List.of("poll false"), calls);
    }

    @Test
    public void nonNumericIdToCancelIsNeverMarkedFinished() {
        try {
            // Parsing "abc" throws before any fake runs, so neither a cancel nor a finish is
            // recorded.
            new SyncRetryProcessor().finishSync("abc", true);
            fail();
        } catch (NumberFormatException expected) {
        }
        assertTrue(calls.isEmpty());
    }
}
