package com.selrotor.booster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * What web protection knows about the sites the user opened, one row per domain: its safety level
 * and when the user was last warned about it. A domain not in the table reads as level -1 and is
 * looked up with Safe Browsing.
 */
public class WebProtectionDatabase extends SQLiteOpenHelper {
    /** The user chose to trust the domain after a warning. */
    static final int LEVEL_SAFE = 0;
    /** Safe Browsing knows nothing bad about the domain. */
    static final int LEVEL_UNKNOWN = 1;
    static final int LEVEL_DANGEROUS = 2;
    static final int LEVEL_NOT_CHECKED = -1;

    private static final String DB_NAME = "web_protection.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "url_info";
    private static final String COL_DOMAIN = "domain";
    private static final String COL_SAFE_LEVEL = "safe_level";
    private static final String COL_WARNED_TIME = "warned_time";

    public WebProtectionDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_DOMAIN + " TEXT PRIMARY KEY, "
                + COL_SAFE_LEVEL + " INTEGER NOT NULL, " + COL_WARNED_TIME + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized UrlInfo queryUrlInfo(String domain) {
        UrlInfo info = new UrlInfo();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COL_SAFE_LEVEL, COL_WARNED_TIME},
                COL_DOMAIN + "=?", new String[]{domain}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                info.safeLevel = cursor.getInt(0);
                info.warnedTime = cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    /** Stored when Safe Browsing flags the domain; the warning shown with it counts as given now. */
    public synchronized void insertDangerous(String domain) {
        put(domain, LEVEL_DANGEROUS, System.currentTimeMillis());
    }

    public synchronized void insertUnknown(String domain) {
        put(domain, LEVEL_UNKNOWN, 0L);
    }

    public synchronized void markSafe(String domain) {
        put(domain, LEVEL_SAFE, 0L);
    }

    public synchronized void updateWarnedTime(String domain) {
        ContentValues values = new ContentValues();
        values.put(COL_WARNED_TIME, System.currentTimeMillis());
        getWritableDatabase().update(TABLE, values, COL_DOMAIN + "=?", new String[]{domain});
    }

    private void put(String domain, int safeLevel, long warnedTime) {
        ContentValues values = new ContentValues();
        values.put(COL_DOMAIN, domain);
        values.put(COL_SAFE_LEVEL, safeLevel);
        values.put(COL_WARNED_TIME, warnedTime);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A domain's row: level -1 and no warning when the domain is not stored. */
    public static class UrlInfo {
        public int safeLevel = LEVEL_NOT_CHECKED;
        public long warnedTime;
    }
}
