/*
 * Tests XiGuaDB, a singleton database helper, on a Robolectric application with VideoTable as its
 * only table. VideoTable stores Video objects and adds a unique video_id column. Through the hooks
 * XiGuaDB calls for insert, update, query and delete, it picks rows by id, and selectedId chooses
 * the rows a query or delete touches. setUp clears the singleton by reflection so each test starts
 * with a fresh instance. The tests cover synchronous row operations, asynchronous calls answered
 * on the main thread, rollback of list writes, failed writes that skip their callbacks, and
 * opening over an existing older database file.
 */
package com.alvabex.storage.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alvabex.storage.database.param.DeleteParam;
import com.alvabex.storage.database.param.QueryParam;
import com.alvabex.storage.database.param.UpdateParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StorageXiGuaDBTest {

    public interface Shape {
    }

    public static class Circle implements Shape {
        int radius;

        Circle(int radius) {
            this.radius = radius;
        }
    }

    @DBData
    public static class Video {
        String id;
        String title;
        /**
         * cover is declared as the interface, so reading it back as a Circle depends on the
         * polymorphic registration in VideoTable.
         */
        Shape cover;

        Video(String id, String title, Shape cover) {
            this.id = id;
            this.title = title;
            this.cover = cover;
        }
    }

    /** Rows keyed by video id; an id picks rows to update, query or delete. */
    static class VideoTable extends AbsDBTable<Video> {
        String selectedId;

        VideoTable() {
            super("videos", Video.class);
            // UNIQUE makes a second insert with an existing id fail, which
            // failedWritesReportNoSuccess relies on.
            addColumn("video_id", "TEXT UNIQUE");
            // Registering Shape lets a Circle cover be read back as a Circle;
            // insertUpdateQueryAndDeleteRows checks that its radius survives an update.
            registerPolymorphicClass(Shape.class);
        }

        @Override
        protected void onInsert(ContentValues values, Video data) {
            // Throwing here for the id "bad" gives the tests a row that always fails to write, in
            // single and list writes alike.
            if ("bad".equals(data.id)) {
                throw new IllegalStateException("unwritable row");
            }
            super.onInsert(values, data);
            values.put("video_id", data.id);
        }

        @Override
        protected void onUpdate(UpdateParam param, ContentValues newValues, Video newData) {
            super.onUpdate(param, newValues, newData);
            // Every update targets the row with the new object's id, so an update is keyed by the
            // object itself and needs no separate selection.
            param.whereClause = "video_id=?";
            param.whereArgs = new String[]{newData.id};
        }

        @Override
        protected void onQuery(QueryParam param) {
            // Ordering by video_id makes lists follow the string order of ids, for example 1, 2,
            // 3, and makes a single query return the row with the smallest id.
            param.orderBy = "video_id";
            if (selectedId != null) {
                param.selection = "video_id=?";
                param.selectionArgs = new String[]{selectedId};
            }
        }

        @Override
        protected void onDelete(DeleteParam param) {
            // With selectedId null no where clause is set, so a delete removes every row.
            if (selectedId != null) {
                param.whereClause = "video_id=?";
                param.whereArgs = new String[]{selectedId};
            }
        }
    }

    private Context context;
    private XiGuaDB db;
    private VideoTable table;

    @Before
    public void setUp() throws Exception {
        // each test has its own application, so the singleton starts again
        Field instance = XiGuaDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting null on a static field clears it; inst() below then builds a new instance for
        // this test's application.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        db = XiGuaDB.inst();
        table = new VideoTable();
    }

    private static List<String> titles(List<Video> videos) {
        List<String> out = new ArrayList<>();
        for (Video v : videos) {
            out.add(v.title);
        }
        return out;
    }

    @Test
    public void insertUpdateQueryAndDeleteRows() {
        db.insert(context, table, new Video("1", "one", new Circle(3)));
        db.insert(context, table, new Video("2", "two", null));
        db.update(context, table, new Video("1", "one again", new Circle(4)));
        // no row matches id 3, so update inserts it
        db.update(context, table, new Video("3", "three", null));
        assertEquals(Arrays.asList("one again", "two", "three"), titles(db.queryList(context, table)));

        // The single query returns the first row in id order, here id 1 with its updated title and
        // cover.
        Video first = db.query(context, table);
        assertEquals("one again", first.title);
        assertEquals(4, ((Circle) first.cover).radius);

        table.selectedId = "2";
        assertTrue(db.delete(context, table));
        table.selectedId = null;
        assertEquals(Arrays.asList("one again", "three"), titles(db.queryList(context, table)));
        assertTrue(db.delete(context, table));
        assertTrue(db.queryList(context, table).isEmpty());
        // On an empty table the query answers null rather than throwing.
        assertNull(db.query(context, table));
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Sleeps briefly, then runs the main looper's pending tasks so callbacks posted there are
        // delivered; gives up after five seconds.
        while (ref.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", ref.get() != null);
    }

    @Test
    public void asyncCallsRunInOrderAndAnswerOnTheMainThread() throws Exception {
        final AtomicReference<Object> inserted = new AtomicReference<>();
        final AtomicReference<List<Video>> listed = new AtomicReference<>();
        final AtomicReference<Object> deleted = new AtomicReference<>();
        final AtomicReference<Object> queried = new AtomicReference<>();
        final Thread main = Thread.currentThread();
        // Five calls are queued back to back, and the expected results depend on them running in
        // this order: insert 1 and 2, update 2, list, delete all, query.
        db.insertListAsync(context, table, Arrays.asList(new Video("1", "one", null), new Video("2", "two", null)),
                new XiGuaDB.SetCallback() {
                    @Override public void onSetSuccessful() {
                        inserted.set(Thread.currentThread() == main);
                    }
                });
        // A null callback is accepted when the answer is not needed.
        db.updateAsync(context, table, new Video("2", "two again", null), null);
        db.queryListAsync(context, table, new XiGuaDB.GetListCallback<Video>() {
            @Override public void onGetDataList(List<Video> dataList) {
                listed.set(dataList);
            }
        });
        db.deleteAsync(context, table, new XiGuaDB.SetCallback() {
            @Override public void onSetSuccessful() {
                deleted.set(true);
            }
        });
        db.queryAsync(context, table, new XiGuaDB.GetCallback<Video>() {
            @Override public void onGetData(Video data) {
                // By the time the query runs the delete has emptied the table, so it answers null,
                // recorded as "none".
                queried.set(data == null ? "none" : data.title);
            }
        });
        waitFor(inserted);
        waitFor(listed);
        waitFor(deleted);
        waitFor(queried);
        assertEquals(true, inserted.get());
        assertEquals(Arrays.asList("one", "two again"), titles(listed.get()));
        assertEquals("none", queried.get());
    }

    @Test
    public void aFailingRowRollsBackTheWholeList() {
        db.insert(context, table, new Video("1", "one", null));
        // "bad" comes second, so row 2 was already written when it failed; the whole list is
        // rolled back and 2 never shows up.
        db.insertList(context, table, Arrays.asList(new Video("2", "two", null), new Video("bad", "bad", null)));
        // The title change to row 1 is undone the same way.
        db.updateList(context, table, Arrays.asList(new Video("1", "changed", null), new Video("bad", "bad", null)));
        assertEquals(Arrays.asList("one"), titles(db.queryList(context, table)));
    }

    private static XiGuaDB.SetCallback answer(final List<String> answered, final String name) {
        return new XiGuaDB.SetCallback() {
            @Override public void onSetSuccessful() {
                answered.add(name);
            }
        };
    }

    @Test
    public void failedWritesReportNoSuccess() throws Exception {
        final List<String> answered = new ArrayList<>();
        final AtomicReference<Object> queried = new AtomicReference<>();
        assertTrue(db.insert(context, table, new Video("1", "one", null)));
        // update answers false when the row fails to write.
        assertFalse(db.update(context, table, new Video("bad", "bad", null)));
        db.insertAsync(context, table, new Video("bad", "bad", null), answer(answered, "insert"));
        // the id is taken, so the row breaks its constraint
        db.insertAsync(context, table, new Video("1", "twice", null), answer(answered, "duplicate"));
        db.updateAsync(context, table, new Video("bad", "bad", null), answer(answered, "update"));
        // This query is queued after the failing writes, so its answer means they have all run;
        // data is the one surviving row.
        db.queryAsync(context, table, new XiGuaDB.GetCallback<Video>() {
            @Override public void onGetData(Video data) {
                queried.set(data.title);
            }
        });
        waitFor(queried);
        assertEquals("one", queried.get());
        // None of the three writes answered, so a failed write never calls its callback; the
        // list's contents appear in the failure message.
        assertTrue(answered.toString(), answered.isEmpty());
    }

    @Test
    public void aDowngradeDropsTheTablesOfAnAutoincrementSchema() {
        // Prepares video.db before XiGuaDB first opens it, leaving behind a schema XiGuaDB must
        // still cope with.
        context.getDatabasePath("video.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("video.db"), null);
        // AUTOINCREMENT makes SQLite keep a sqlite_sequence table in this file alongside counted.
        old.execSQL("CREATE TABLE counted (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.execSQL("INSERT INTO counted (name) VALUES ('x')");
        // setVersion stores the schema version in the file, where the next opener compares it with
        // its own.
        old.setVersion(2);
        old.close();
        // Success means the old file did not block opening, since the insert and the query both
        // work on videos.
        assertTrue(db.insert(context, table, new Video("1", "one", null)));
        assertEquals(Arrays.asList("one"), titles(db.queryList(context, table)));
    }
}
