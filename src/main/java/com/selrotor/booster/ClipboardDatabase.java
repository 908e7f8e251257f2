package com.selrotor.booster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * SQLite store for clipboard history. It has one table at schema version 1, and onUpgrade does
 * nothing.
 */
public class ClipboardDatabase extends BaseSqliteHelper {

    private static final String DATABASE_NAME = "ClipboardManager.db";
    static final String TABLE_NAME = "ClipboardContents";

    static final String TEXT = "text";
    static final String CREATE_TIME = "create_time";

    public ClipboardDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        // AUTOINCREMENT never reuses ids, so deleted ids stay unused and every id is at least 1.
        sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(TEXT).append(" TEXT, ");
        // SQLite gives the declared type LONG numeric affinity. Millisecond timestamps are still
        // stored as integers.
        sb.append(CREATE_TIME).append(" LONG");
        sb.append(")");
        sqLiteDatabase.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * A null or empty table name maps to ClipboardContents. The same rule applies to queryRows and
     * insertRow.
     */
    public int deleteRows(String tableName, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(TextUtils.isEmpty(tableName) ? TABLE_NAME : tableName, whereClause, whereArgs);
    }

    public Cursor queryRows(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder, String limit) {
        // The HAVING clause is always null.
        return getReadableDatabase().query(TextUtils.isEmpty(tableName) ? TABLE_NAME : tableName, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
    }

    public long insertRow(String tableName, ContentValues values) {
        return getReadableDatabase().insert(TextUtils.isEmpty(tableName) ? TABLE_NAME : tableName, null, values);
    }
}
