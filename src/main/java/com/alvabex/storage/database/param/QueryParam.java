/*
 * A mutable holder whose fields mirror the query arguments one to one; limit is a string such as
 * "10".
 */
package com.alvabex.storage.database.param;

/**
 * Arguments of SQLiteDatabase.query, filled in by AbsDBTable.onQuery. All null means every column
 * of every row.
 */
public class QueryParam {
    public String[] columns;
    public String selection;
    public String[] selectionArgs;
    public String groupBy;
    public String having;
    public String orderBy;
    public String limit;
}
