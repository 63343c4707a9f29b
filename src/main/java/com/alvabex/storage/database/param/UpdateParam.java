/*
 * A mutable holder; whereArgs fill the ? placeholders of whereClause in order.
 */
package com.alvabex.storage.database.param;

/**
 * Where clause of SQLiteDatabase.update, filled in by AbsDBTable.onUpdate. Null means every row.
 */
public class UpdateParam {
    public String whereClause;
    public String[] whereArgs;
}
