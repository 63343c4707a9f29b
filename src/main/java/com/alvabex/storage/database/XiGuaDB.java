/*
 * Runs all database work for AbsDBTable subclasses against one SQLite file through a process-wide
 * singleton. Each synchronous insert, update, query and delete works the same way: it builds the
 * open helper from the first caller's context if needed and opens the writable database. It then
 * runs the table's CREATE TABLE IF NOT EXISTS and its own statement inside one transaction, and
 * reports failure as false or null instead of throwing. The Async variants post that same
 * synchronized call onto a single background HandlerThread and deliver the result to the main
 * looper through the callback interfaces. Because every synchronous method locks the instance,
 * calls from the worker and from other threads run one at a time. The database name and the static
 * open listener should be set before the first operation, since the helper reads the name when it
 * is built and calls the listener when the file is first opened.
 */
package com.alvabex.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.alvabex.storage.database.param.DeleteParam;
import com.alvabex.storage.database.param.QueryParam;
import com.alvabex.storage.database.param.UpdateParam;

import java.util.ArrayList;
import java.util.List;

public class XiGuaDB {
    /**
     * Set callback
     */
    public interface SetCallback {
        /**
         * Invoked on the main thread, and only after the write or delete returned true; a failed
         * operation posts nothing.
         */
        void onSetSuccessful();
    }

    /**
     * Get callback
     */
    public interface GetCallback<T> {
        /**
         * Invoked on the main thread after every single-row query, with null when the table was
         * null, no row matched, the database could not be opened or the read failed.
         */
        void onGetData(T data);
    }

    /**
     * Get list callback
     */
    public interface GetListCallback<T> {
        /**
         * Invoked on the main thread after every list query; an empty list means no rows matched,
         * while null means the table was null, the database could not be opened or the read threw.
         */
        void onGetDataList(List<T> dataList);
    }

    /**
     * Stored in a static field, so it applies to whichever helper is in use; it is consulted when
     * SQLite opens, upgrades or downgrades the file, so set it before the first database
     * operation.
     */
    public static void setXiGuaDBOpenListener(AlvaBexDBOnOpenListener xiGuaDBOpenListener) {
        sXiGuaDBOpenListener = xiGuaDBOpenListener;
    }

    /**
     * DB  DB-OPEN-LISTENER
     */
    public interface AlvaBexDBOnOpenListener {

        /**
         * Called instead of any built-in handling when the file's stored version is lower than
         * DB_VERSION.
         */
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

        /**
         * When a listener is set, this replaces the default downgrade handling, which otherwise
         * drops every user table.
         */
        void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

        /**
         * Called each time the helper opens the file, after the framework's own open step.
         */
        void onOpen(SQLiteDatabase db);
    }

    /**
     * Open helper
     */
    private class OpenHelper extends SQLiteOpenHelper {
        /**
         * SQLiteOpenHelper compares this with the version stored in the file: a file stored at a
         * higher version triggers onDowngrade, a lower one onUpgrade.
         */
        private final static int DB_VERSION = 1;

        /**
         * mDBName is read here, so changing it later through setDbNameName has no effect once the
         * helper exists.
         */
        OpenHelper(Context context) {
            super(context, mDBName, null, DB_VERSION);
        }

        /**
         * Left empty because tables are created lazily: every operation runs the table's own
         * CREATE TABLE IF NOT EXISTS before touching it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (sXiGuaDBOpenListener != null) {
                sXiGuaDBOpenListener.onUpgrade(db, oldVersion, newVersion);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (sXiGuaDBOpenListener != null) {
                sXiGuaDBOpenListener.onDowngrade(db, oldVersion, newVersion);
            } else if (db != null) {
                // Without a listener, the downgrade drops every user table; each table is then
                // recreated empty by the next operation on it, since AbsDBTable.onCreate runs
                // first in every call.
                deleteAllTables(db);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (sXiGuaDBOpenListener != null) {
                sXiGuaDBOpenListener.onOpen(db);
            }
        }

        private void deleteAllTables(SQLiteDatabase db) {
            // SQLite's own tables (sqlite_sequence and the like) may not be dropped, so they are
            // left out.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'", null);
            // Names are collected and the cursor closed before any DROP runs, so the schema is not
            // altered while sqlite_master is still being read.
            List<String> tables = new ArrayList<>();
            while(c.moveToNext())
            {
                tables.add(c.getString(0));
            }
            c.close();
            for (String table : tables) {
                String dropSQL = "DROP TABLE IF EXISTS " + table;
                db.execSQL(dropSQL);
            }
        }
    }

    /**
     * volatile so that a thread reading it outside the lock in inst() sees a fully constructed
     * instance.
     */
    private static volatile XiGuaDB instance;

    /**
     * Static and shared by every helper; while it is null, upgrades do nothing and downgrades drop
     * all tables.
     */
    static AlvaBexDBOnOpenListener sXiGuaDBOpenListener;
    /**
     * Built on the first synchronous call and reused afterwards; while it is null,
     * safeGetWritableDatabase yields null.
     */
    private OpenHelper mOpenHelper;
    /**
     * Posts to a single background thread, so async requests run in the order they were posted.
     */
    private Handler mWorkingHandler;
    /**
     * Delivers every async callback on the main thread.
     */
    Handler mMainHandler;
    /**
     * Read only when the helper is first built.
     */
    String mDBName = "video.db";

    /**
     * Private so that inst() is the only way to get an instance; the worker thread is started once
     * here, together with the singleton.
     */
    private XiGuaDB() {
        HandlerThread thread = new HandlerThread("XiGuaDBThread");
        thread.start();
        mWorkingHandler = new Handler(thread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two racing first callers from each building an instance and its worker
     * thread.
     */
    public static XiGuaDB inst() {
        if (instance == null) {
            synchronized (XiGuaDB.class) {
                if (instance == null) {
                    instance = new XiGuaDB();
                }
            }
        }
        return instance;
    }

    /**
     * Has effect only before the first database call, since OpenHelper passes the name to
     * SQLiteOpenHelper when it is built.
     */
    public void setDbNameName(String dbName) {
        mDBName = dbName;
    }

    /**
     * insert single data
     *
     * @param table   data table
     * @param data    data
     */
    public synchronized <T> boolean insert(Context context, AbsDBTable<T> table, T data) {
        // Only the first call's context is used; it is reduced to the application context so the
        // shared helper holds no short-lived component. Later calls ignore their context.
        if (mOpenHelper == null) {
            //noinspection ConstantConditions
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        // This returns null when the database cannot be opened, and the write is then skipped
        // and false returned.
        SQLiteDatabase database = safeGetWritableDatabase();
        if (database == null) {
            return false;
        }
        boolean success = false;
        try {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls the work back.
            // Errors are swallowed and false is returned.
            database.beginTransaction();
            // Runs CREATE TABLE IF NOT EXISTS inside the transaction, so the first write to a new
            // table creates it; on later calls it changes nothing.
            table.onCreate(database);
            ContentValues values = new ContentValues();
            table.onInsert(values, data);
            // insertOrThrow raises on a constraint conflict, which lands in the empty catch below
            // and rolls the row back.
            database.insertOrThrow(table.tableName, null, values);
            database.setTransactionSuccessful();
            success = true;
        } catch (Throwable e) {
        }
        // endTransaction runs after both the success and failure paths; if it throws, the result
        // is forced to false even after a successful insert.
        try {
            database.endTransaction();
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * insert single data async
     *
     * @param table    data table
     * @param data     data
     * @param callback data callback
     */
    public <T> void insertAsync(final Context context, final AbsDBTable<T> table, final T data,
                                final SetCallback callback) {
        // The callback is posted only when insert succeeded. When the write was rolled back or
        // the database was unavailable, the caller gets no callback at all.
        mWorkingHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!insert(context, table, data)) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSetSuccessful();
                        }
                    }
                });
            }
        });
    }

    /**
     * insert list data
     *
     * @param table    data table
     * @param dataList data list
     */
    public synchronized <T> boolean insertList(Context context, AbsDBTable<T> table, List<T> dataList) {
        if (mOpenHelper == null) {
            //noinspection ConstantConditions
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        SQLiteDatabase database = safeGetWritableDatabase();
        if (database == null) {
            return false;
        }
        boolean success = false;
        try {
            database.beginTransaction();
            table.onCreate(database);
            // All rows share one transaction: if any insert throws, none of them are kept. An
            // empty list commits only the table creation and returns true.
            for (T data : dataList) {
                ContentValues values = new ContentValues();
                table.onInsert(values, data);
                database.insertOrThrow(table.tableName, null, values);
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (Throwable e) {
        }
        try {
            database.endTransaction();
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * insert list data async
     *
     * @param table    data table
     * @param dataList data list
     * @param callback data callback
     */
    public <T> void insertListAsync(final Context context, final AbsDBTable<T> table, final List<T> dataList,
                                    final SetCallback callback) {
        // As with insertAsync, the callback is posted only when the whole list was stored.
        mWorkingHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!insertList(context, table, dataList)) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSetSuccessful();
                        }
                    }
                });
            }
        });
    }

    /**
     * update single data
     *
     * @param table   data table
     * @param data    new data
     */
    public synchronized <T> boolean update(Context context, AbsDBTable<T> table, T data) {
        if (mOpenHelper == null) {
            //noinspection ConstantConditions
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        SQLiteDatabase database = safeGetWritableDatabase();
        if (database == null) {
            return false;
        }
        boolean success = false;
        try {
            database.beginTransaction();
            table.onCreate(database);
            ContentValues values = new ContentValues();
            UpdateParam updateParam = new UpdateParam();
            table.onUpdate(updateParam, values, data);
            // The table's onUpdate fills both the new values and the where clause; if it leaves
            // whereClause null, SQLiteDatabase.update applies to every row of the table.
            int count = database.update(table.tableName, values, updateParam.whereClause, updateParam.whereArgs);
            // No row matched, so the data is inserted instead; an update aimed at a key not yet
            // stored ends with one new row and still returns true.
            if (count <= 0) {
                ContentValues insertValues = new ContentValues();
                table.onInsert(insertValues, data);
                database.insertOrThrow(table.tableName, null, insertValues);
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (Throwable e) {
        }
        try {
            database.endTransaction();
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * update single data async
     *
     * @param table    data table
     * @param data     new data
     * @param callback data callback
     */
    public <T> void updateAsync(final Context context, final AbsDBTable<T> table, final T data,
                                final SetCallback callback) {
        mWorkingHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!update(context, table, data)) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSetSuccessful();
                        }
                    }
                });
            }
        });
    }

    /**
     * update list data
     *
     * @param table    data table
     * @param dataList new data list
     */
    public synchronized <T> boolean updateList(Context context, AbsDBTable<T> table, List<T> dataList) {
        if (mOpenHelper == null) {
            //noinspection ConstantConditions
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        SQLiteDatabase database = safeGetWritableDatabase();
        if (database == null) {
            return false;
        }
        boolean success = false;
        try {
            database.beginTransaction();
            table.onCreate(database);
            // Each item is updated, or else inserted, on its own, but all inside one transaction,
            // so a failure on the third item also discards the first two.
            for (T data : dataList) {
                ContentValues values = new ContentValues();
                UpdateParam updateParam = new UpdateParam();
                table.onUpdate(updateParam, values, data);
                int count = database.update(table.tableName, values, updateParam.whereClause, updateParam.whereArgs);
                if (count <= 0) {
                    ContentValues insertValues = new ContentValues();
                    table.onInsert(insertValues, data);
                    database.insertOrThrow(table.tableName, null, insertValues);
                }
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (Throwable e) {
        }
        try {
            database.endTransaction();
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * update list data async
     *
     * @param table    data table
     * @param dataList new data list
     * @param callback data callback
     */
    public <T> void updateListAsync(final Context context, final AbsDBTable<T> table, final List<T> dataList,
                                    final SetCallback callback) {
        mWorkingHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!updateList(context, table, dataList)) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSetSuccessful();
                        }
                    }
                });
            }
        });
    }

    /**
     * query single data
     *
     * @param table   data table
     * @return data
     */
    public synchronized <T> T query(Context context, AbsDBTable<T> table) {
        // A null table returns null before the helper is built, so no context is needed for this
        // case.
        if (table == null) {
            return null;
        }
        if (mOpenHelper == null) {
            //noinspection ConstantConditions
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        // The writable database is needed even for reads, because the table's CREATE statement
        // runs first.
        SQLiteDatabase database = safeGetWritableDatabase();
        if (database == null) {
            return null;
        }
        T data = null;
        Cursor cursor = null;
        try {
            database.beginTransaction();
            table.onCreate(database);
            QueryParam queryParam = new QueryParam();
            table.onQuery(queryParam);
            cursor = database.query(table.tableName, queryParam.columns,
                    queryParam.selection, queryParam.selectionArgs,
                    queryParam.groupBy, queryParam.having,
                    queryParam.orderBy, queryParam.limit);
            // Only the first row the query yields is read; any further rows are ignored.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                data = table.onReadData(cursor);
                // Returning here skips setTransactionSuccessful, but finally still closes the
                // cursor and ends the transaction; the only work undone is the CREATE TABLE IF NOT
                // EXISTS, which changed nothing because the table already held this row.
                return data;
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                // A return inside finally overrides the one above, so if close throws, whatever
                // row was already read is returned.
                return data;
            }
            try {
                database.endTransaction();
            } catch (Throwable e) {
            }
        }
        // Reached when no row matched or the read threw.
        return null;
    }

    /**
     * query single data async
     *
     * @param table    data table
     * @param callback data callback
     */
    public <T> void queryAsync(final Context context, final AbsDBTable<T> table, final GetCallback<T> callback) {
        mWorkingHandler.post(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread; its result, null included, is always posted
                // to the main thread.
                final T data = query(context, table);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onGetData(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * query data list
     *
     * @param table   data table
     * @return data list
     */
    public synchronized <T> List<T> queryList(Context context, AbsDBTable<T> table) {
        if (table == null) {
            return null;
        }
        if (mOpenHelper == null) {
            //noinspection ConstantConditions
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        SQLiteDatabase database = safeGetWritableDatabase();
        if (database == null) {
            return null;
        }
        List<T> list = null;
        Cursor cursor = null;
        try {
            database.beginTransaction();
            table.onCreate(database);
            QueryParam queryParam = new QueryParam();
            table.onQuery(queryParam);
            cursor = database.query(table.tableName, queryParam.columns,
                    queryParam.selection, queryParam.selectionArgs,
                    queryParam.groupBy, queryParam.having,
                    queryParam.orderBy, queryParam.limit);
            // The list is created only once the query succeeded, so a query matching no rows
            // yields an empty list rather than null.
            list = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(table.onReadData(cursor));
                cursor.moveToNext();
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            // Any failure while reading discards rows already collected and returns null.
            list = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                // If close throws, the list as it stood is returned from finally; after a read
                // failure that is null.
                return list;
            }
            try {
                database.endTransaction();
            } catch (Throwable e) {
            }
        }
        return list;
    }

    /**
     * query data list async
     *
     * @param table    data table
     * @param callback data callback
     */
    public <T> void queryListAsync(final Context context, final AbsDBTable<T> table, final GetListCallback<T> callback) {
        mWorkingHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<T> dataList = queryList(context, table);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onGetDataList(dataList);
                        }
                    }
                });
            }
        });
    }

    /**
     * delete data
     *
     * @param table   data table
     */
    public synchronized <T> boolean delete(Context context, AbsDBTable<T> table) {
        if (table == null) {
            return false;
        }
        if (mOpenHelper == null) {
            //noinspection ConstantConditions
            mOpenHelper = new OpenHelper(context.getApplicationContext());
        }
        SQLiteDatabase database = safeGetWritableDatabase();
        if (database == null) {
            return false;
        }
        try {
            database.beginTransaction();
            table.onCreate(database);
            DeleteParam param = new DeleteParam();
            table.onDelete(param);
            database.delete(table.tableName, param.whereClause, param.whereArgs);
            database.setTransactionSuccessful();
        } catch (Throwable throwable) {
            // A failure returns false; finally still ends the transaction, which rolls back
            // because setTransactionSuccessful was not reached.
            return false;
        } finally {
            try {
                // Unlike the insert and update methods, a failure here is ignored and the method
                // still reports success.
                database.endTransaction();
            } catch (Throwable e) {
            }
        }
        // True does not mean rows were removed: the count from delete is not checked, so a clause
        // matching nothing still succeeds.
        return true;
    }

    /**
     * delete data async
     *
     * @param table    data table
     * @param callback data callback
     */
    public <T> void deleteAsync(final Context context, final AbsDBTable<T> table, final SetCallback callback) {
        mWorkingHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean result = delete(context, table);
                // The callback is posted only when delete returned true.
                if (result) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetSuccessful();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null when no helper exists yet or when opening the database throws; every caller
     * treats null as failure and skips its transaction.
     */
    private SQLiteDatabase safeGetWritableDatabase() {
        if (mOpenHelper != null) {
            try {
                return mOpenHelper.getWritableDatabase();
            } catch (Throwable e) {
                Logger.throwException(e);
            }
        }
        return null;
    }
}
