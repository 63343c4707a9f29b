/*
 * Tests IdCache and LazyValue. IdCache keeps a capacity-bounded list of id and timestamp entries;
 * saveIds writes them oldest first as "id|timestamp" pieces joined by "@", and loadIds reads them
 * back. LazyValue keeps the first non-null result of create.
 */
package com.alvabex.android.common.businesslib.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** IdCache's bounded ids with save and load; LazyValue's value made once. */
@RunWith(RobolectricTestRunner.class)
public class IdCacheTest {

    private static IdCache.IdEntry entry(IdCache cache, long id, long timestamp) {
        // IdEntry is an inner class, so each entry needs an enclosing cache instance.
        IdCache.IdEntry entry = cache.new IdEntry();
        entry.id = id;
        entry.timestamp = timestamp;
        return entry;
    }

    @Test
    public void boundedIdsAreSavedAndLoaded() {
        IdCache cache = new IdCache(2);
        cache.addId(entry(cache, 5, 100));
        cache.addId(entry(cache, 7, 200));
        cache.addId(entry(cache, 9, 300));
        // With capacity 2, adding 9 pushes out the oldest entry, 5; containsId matches on id, so
        // the zero timestamp does not matter.
        assertFalse(cache.containsId(entry(cache, 5, 0)));
        assertEquals("7|200@9|300", cache.saveIds());
        IdCache loaded = new IdCache(2);
        // A save-and-load round trip gives back the same string.
        loaded.loadIds(cache.saveIds());
        assertEquals("7|200@9|300", loaded.saveIds());
        assertTrue(loaded.containsId(entry(loaded, 9, 0)));
    }

    @Test
    public void lazyValueIsCreatedOnce() {
        final int[] made = new int[1];
        LazyValue<String> value = new LazyValue<String>() {
            @Override
            protected String create(Object... args) {
                made[0]++;
                return "v" + args[0];
            }
        };
        assertEquals("v1", value.get(1));
        // The argument is ignored after the first call, so 2 still returns the value made from 1.
        assertEquals("v1", value.get(2));
        assertEquals(1, made[0]);
    }

    @Test
    public void reAddingAnIdReplacesItsEntryWithoutEviction() {
        IdCache cache = new IdCache(3);
        cache.addId(entry(cache, 1, 100));
        cache.addId(entry(cache, 2, 200));
        cache.addId(entry(cache, 3, 300));
        cache.addId(entry(cache, 1, 400));
        cache.addId(entry(cache, 2, 500));
        // Re-adding 1 and 2 updates their timestamps and moves them to the newest end, giving 3,
        // 1, 2; at capacity 3 nothing is dropped.
        assertEquals("3|300@1|400@2|500", cache.saveIds());
        assertEquals(400, cache.getId(entry(cache, 1, 0)).timestamp);
    }

    @Test
    public void loadKeepsTheNewestWithinTheBoundAndStopsAtABadPiece() {
        IdCache cache = new IdCache(2);
        cache.loadIds("1|100@2|200@3|300");
        // Of three saved pieces, only the newest two fit.
        assertEquals("2|200@3|300", cache.saveIds());
        cache.loadIds("4|400@x|500@6|600");
        // Load replaces the old contents and stops at the bad piece "x|500", so 6|600 is never
        // read.
        assertEquals("4|400", cache.saveIds());
        cache.loadIds("");
        // An empty string leaves the cache as it was.
        assertEquals("4|400", cache.saveIds());
    }

    @Test
    public void lazyValueMakesAgainAfterANullResult() {
        final int[] made = new int[1];
        LazyValue<String> value = new LazyValue<String>() {
            @Override
            protected String create(Object... args) {
                return made[0]++ == 0 ? null : "v";
            }
        };
        // A null result is not kept, so create runs again; once "v" is kept it does not run again,
        // leaving the count at 2.
        assertEquals(null, value.get());
        assertEquals("v", value.get());
        assertEquals("v", value.get());
        assertEquals(2, made[0]);
    }
}
