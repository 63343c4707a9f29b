/*
 * Tests BaseSettings through TestSettings, a store over one SharedPreferences file that holds
 * top-level items and a nested tech_config group. Each test writes to or reads that file directly
 * and compares it with the in-memory item values. The cases are: loading at construction, applying
 * server JSON, holding a background-synced value back until syncValue, listing descriptions,
 * setting a sub-item, and removing unknown keys.
 */
package com.alvabex.storage.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.storage.sp.item.IItem;
import com.alvabex.storage.sp.item.IntItem;
import com.alvabex.storage.sp.item.LongItem;
import com.alvabex.storage.sp.item.NestedItem;
import com.alvabex.storage.sp.item.StringSetItem;
import com.alvabex.storage.sp.util.SettingsDesc;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

    static final String SP = "storage_test_settings";

    /** A small store shaped like AppSettings: top-level items and one server group. */
    static class TestSettings extends BaseSettings {
        @SettingsDesc("switch from the server")
        public IntItem flag;
        @SettingsDesc("")
        public LongItem localTime;
        @SettingsDesc("group member")
        public IntItem background;
        public IntItem unset;
        public StringSetItem hosts;

        TestSettings(Context context, boolean removeUnusedKeys) {
            super(context, SP, removeUnusedKeys);
        }

        @Override
        protected void addItems() {
            // flag is built with true and local_time with false; the server test shows flag taking
            // a server value while local_time does not.
            flag = addItem(new IntItem("flag", 0, true, 1));
            localTime = addItem(new LongItem("local_time", 0L, false, 1));
            // Group members are stored under their own keys rather than under tech_config, as the
            // file reads of background and hosts show.
            NestedItem group = addItem(new NestedItem("tech_config"));
            // With this sync mode, a saved server value reaches the item only when syncValue is
            // called with the same mode.
            background = (IntItem) group.addSubItem(new IntItem("background", 0, true, 30)
                    .setValueSyncMode(IItem.VALUE_SYNC_MODE_APP_BACKGROUD));
            // The default is -1, for which enable is false; setting 1 turns it on.
            unset = (IntItem) group.addSubItem(new IntItem("unset", -1, true, 30));
            hosts = (StringSetItem) group.addSubItem(new StringSetItem("hosts", new HashSet<String>(), true, 30));
        }

        @Override
        protected void initItems() {
        }
    }

    private Context context;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    @Test
    public void loadsItemsFromSharedPreferences() {
        // Values already in the file before construction are what the items load.
        sp.edit().putInt("flag", 1).putLong("local_time", 42L).putInt("background", 3).commit();
        TestSettings settings = new TestSettings(context, false);
        // enable is true here because the stored flag is 1.
        assertTrue(settings.flag.enable());
        assertEquals(Long.valueOf(42L), settings.localTime.get());
        assertEquals(Integer.valueOf(3), settings.background.get());
    }

    @Test
    public void serverJsonUpdatesAndSavesServerItemsOnly() throws Exception {
        TestSettings settings = new TestSettings(context, false);
        // The JSON nests group members inside tech_config, matching the item tree.
        settings.updateSettingsFromServer(new JSONObject(
                "{\"flag\":1,\"local_time\":99,\"tech_config\":{\"hosts\":[\"a\",\"b\"]}}"));
        assertTrue(settings.flag.enable());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), settings.hosts.get());
        // a local item takes nothing from the server
        assertEquals(Long.valueOf(0L), settings.localTime.get());
        assertEquals(1, sp.getInt("flag", 0));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), sp.getStringSet("hosts", null));
        // Nor is local_time written to the file.
        assertFalse(sp.contains("local_time"));
    }

    @Test
    public void backgroundItemsTakeServerValuesOnlyOnSyncValue() throws Exception {
        TestSettings settings = new TestSettings(context, false);
        settings.updateSettingsFromServer(new JSONObject("{\"tech_config\":{\"background\":5}}"));
        // The server value is saved at once, but the in-memory value stays 0 until a sync with the
        // item's own mode; a cold-launch sync leaves it at 0.
        assertEquals(5, sp.getInt("background", 0));
        assertEquals(Integer.valueOf(0), settings.background.get());
        settings.syncValue(IItem.VALUE_SYNC_MODE_COLD_LAUNCH);
        assertEquals(Integer.valueOf(0), settings.background.get());
        settings.syncValue(IItem.VALUE_SYNC_MODE_APP_BACKGROUD);
        assertEquals(Integer.valueOf(5), settings.background.get());
    }

    @Test
    public void listsDescriptionsOfAnnotatedItemsByKey() {
        Map<String, String> descs = new TestSettings(context, false).getAllItemDescs();
        // Only two entries: localTime's description is empty, and unset and hosts carry no
        // annotation, so all three are left out.
        assertEquals(2, descs.size());
        assertEquals("switch from the server", descs.get("flag"));
        assertEquals("group member", descs.get("background"));
    }

    @Test
    public void aSubItemSetsAndSavesItselfAndEnablesOnlyOnOne() {
        TestSettings settings = new TestSettings(context, false);
        assertFalse(settings.unset.enable());
        // set answers true when the value changes, after which enable reflects it and the key is
        // already in the file.
        assertTrue(settings.unset.set(1));
        assertTrue(settings.unset.enable());
        assertEquals(1, sp.getInt("unset", -1));
        // an equal value is no change
        assertFalse(settings.unset.set(1));
    }

    @Test
    public void unusedKeyCleanupKeepsKeysOfGroupMembers() throws Exception {
        sp.edit().putInt("background", 2).putString("gone", "x").commit();
        // true asks for unused keys to be removed; the removal may finish after the constructor
        // returns, so the test polls for up to five seconds.
        new TestSettings(context, true);
        long end = System.currentTimeMillis() + 5000;
        while (sp.contains("gone") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(sp.contains("gone"));
        // background sits inside a nested group yet is kept, so the cleanup counts sub-item keys
        // as in use.
        assertEquals(2, sp.getInt("background", 0));
    }
}
