package com.selrotor.booster;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of HyperStructureProvider and creates STRUCTURE_INFO_TABLE in it.
 */
public class StructureDbHelper extends SQLiteOpenHelper {

    public StructureDbHelper(Context context) {
        super(context, "hyperdata_structure.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS STRUCTURE_INFO_TABLE ("
                + StructureContract.Columns.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + StructureContract.Columns.nameColumn + " TEXT UNIQUE, "
                + StructureContract.Columns.contentColumn + " TEXT, "
                + StructureContract.Columns.startTimeColumn + " INTEGER DEFAULT 0, "
                + StructureContract.Columns.expiresColumn + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
