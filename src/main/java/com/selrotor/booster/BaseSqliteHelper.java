package com.selrotor.booster;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Common parent of the app's small SQLite stores (clipboard history, smart-dock usage); the
 * subclasses create their tables and run their own queries.
 */
public abstract class BaseSqliteHelper extends SQLiteOpenHelper {

    public BaseSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
