/*
 * Caches per-app security scan results in a local SQLite table keyed by package name and apk code.
 * The single instance, created lazily through the holder on the application context, opens the
 * database on first read or write, which runs onCreate to build the table and its package-name
 * index. Lookups fill a caller's HSSecurityInfo and refresh the record's timestamp, and inserts
 * store new results. Timestamps are kept in seconds so records older than 30 days can be purged,
 * and the whole table can be cleared.
 */
package com.selrotor.booster;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.security.HSSecurityInfo;

public class SecurityDataHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "SecurityData.db";

    private static final String TABLE_APP_INFO = "APP_INFO";
    private static final String COL_APP_INFO_ID = "APP_INFO_ID";
    private static final String COL_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String COL_APK_CODE = "APK_CODE";
    private static final String COL_DANGER_LEVEL = "DANGER_LEVEL";
    private static final String COL_VIRUS_NAME = "VIRUS_NAME";
    private static final String COL_DATE_TIME = "DATE_TIME";

    private SecurityDataHelper() {
        super(AppContextHolder.getInstance().getContext(),DB_NAME,null,DB_VERSION);
    }

    public static SecurityDataHelper getInstance(){
        return SecurityDataHelper.Holder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_APP_INFO).append(" (");
        createTableSql.append(COL_APP_INFO_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        createTableSql.append(COL_PACKAGE_NAME).append(" TEXT, ");
        createTableSql.append(COL_APK_CODE).append(" TEXT, ");
        createTableSql.append(COL_DANGER_LEVEL).append(" INTEGER DEFAULT -1, ");
        createTableSql.append(COL_VIRUS_NAME).append(" TEXT, ");
        createTableSql.append(COL_DATE_TIME).append(" LONG, ");
        // The unique pair means a second row for the same package and apk code is rejected, so
        // insertAppInfo cannot duplicate a cached result.
        createTableSql.append("CONSTRAINT ").append(COL_PACKAGE_NAME).append("_UNIQUE").append(" UNIQUE (");
        createTableSql.append(COL_PACKAGE_NAME).append(" , ").append(COL_APK_CODE).append("))");
        db.execSQL(createTableSql.toString());
        // Produces APP_INFO_PACKAGE_NAME_index, backing the package-only lookup in queryAppInfo.
        createIndex(db, TABLE_APP_INFO, COL_PACKAGE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * Fills the danger level and virus name from a cached record matching the package and apk code,
     * and refreshes that record's time. Returns true on a match or on a query error.
     */
    public boolean queryAppInfo(HSSecurityInfo info) {
        boolean hasData = false;
        // Values are bound as arguments rather than concatenated into the SQL.
        String queryAppInfo = "SELECT "+COL_APP_INFO_ID + "," + COL_DANGER_LEVEL + "," + COL_VIRUS_NAME +
                " FROM " + TABLE_APP_INFO +
                " WHERE " + COL_PACKAGE_NAME + "=?";
        // String.valueOf turns a null package name into the text "null" instead of failing.
        String packageName = String.valueOf(info.getPackageName());
        Cursor cursor = this.getReadableDatabase().rawQuery(queryAppInfo, new String[]{packageName});
        try {
            // The package-only query comes first; a package with no row at all returns false
            // without a second query.
            if (cursor.moveToNext()) {
                // Closed before the variable is reused, since the finally block only closes the
                // second cursor.
                cursor.close();

                queryAppInfo += " AND " + COL_APK_CODE + "=?";

                cursor = this.getReadableDatabase().rawQuery(queryAppInfo,
                        new String[]{packageName, String.valueOf(info.getApkCode())});
                // A row for the package under a different apk code also ends here with false.
                if(cursor.moveToNext()) {
                    hasData = true;

                    int id = cursor.getInt(cursor.getColumnIndex(COL_APP_INFO_ID));
                    int level = cursor.getInt(cursor.getColumnIndex(COL_DANGER_LEVEL));
                    String name = cursor.getString(cursor.getColumnIndex(COL_VIRUS_NAME));

                    info.setDangerLevel(level);
                    info.setVirusName(name);

                    // Touching the timestamp keeps records that are still looked up from being
                    // purged by deleteExpiredRecords.
                    updateDateTime(id);
                }
            } else {
                hasData = false;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            hasData = true;
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        return hasData;
    }

    public long insertAppInfo(HSSecurityInfo info) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE_NAME, info.getPackageName());
        values.put(COL_APK_CODE, info.getApkCode());
        values.put(COL_DANGER_LEVEL, info.getDangerLevel());
        values.put(COL_VIRUS_NAME, info.getVirusName());
        // Seconds, not milliseconds, matching updateDateTime and the cutoff in
        // deleteExpiredRecords.
        values.put(COL_DATE_TIME, System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS);
        // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected, for
        // example by the unique package and apk code pair.
        return this.getWritableDatabase().insert(TABLE_APP_INFO, null, values);
    }


    public void deleteExpiredRecords() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            // 30 days back in milliseconds, then divided into seconds to match DATE_TIME: at
            // 3,000,000,000 ms now, the cutoff is 408,000 s.
            long expiredDateTime = System.currentTimeMillis() - 30 * DateUtils.DAY_IN_MILLIS;
            database.execSQL("DELETE FROM " + TABLE_APP_INFO + " WHERE " + COL_DATE_TIME + "<" + expiredDateTime / DateUtils.SECOND_IN_MILLIS);
            // Only marking success commits the delete; an exception skips it, so endTransaction
            // rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Logger3.info("libDevice", "err:" + e.getMessage());
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Removes every cached row inside one transaction, leaving the table and index in place.
     */
    public void clearAppInfo() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("DELETE FROM " + TABLE_APP_INFO);
            String logString = "delete from TABLE_APP_INFO";
            Logger3.info("libDevice", logString);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Logger3.info("libDevice", "err:" + e.getMessage());
        } finally {
            // db stays null when getWritableDatabase throws, so there is no transaction to end.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    private long updateDateTime(int ID) {
        ContentValues values = new ContentValues();
        values.put(COL_DATE_TIME, System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS);
        // Matches on the auto-increment id from queryAppInfo and returns the count of rows
        // updated, 0 or 1.
        long number = this.getWritableDatabase().update(TABLE_APP_INFO, values, COL_APP_INFO_ID + "=?", new String[]{String.valueOf(ID)});
        return number;
    }

    private void createIndex(SQLiteDatabase db, String tableName, String columnName) {
        StringBuilder createIndexSql = new StringBuilder();
        createIndexSql.append("CREATE INDEX IF NOT EXISTS ").append(tableName).append("_").append(columnName).append("_index");
        createIndexSql.append(" ON ").append(tableName).append("(").append(columnName).append(");");
        db.execSQL(createIndexSql.toString());
    }

    static class Holder {
        private static final SecurityDataHelper INSTANCE = new SecurityDataHelper();
    }


}
