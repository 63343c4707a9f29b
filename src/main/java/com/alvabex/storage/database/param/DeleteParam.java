/*
 * A mutable holder; whereArgs fill the ? placeholders of whereClause in order.
 */
package com.alvabex.storage.database.param;

/**
 * Where clause of SQLiteDatabase.delete, filled in by AbsDBTable.onDelete. Null means every row.
 */
public class DeleteParam {
    public String whereClause;
    public String[] whereArgs;
}
