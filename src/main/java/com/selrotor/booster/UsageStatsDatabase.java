/*
 * Stores the per-hour usage keys in table UsageStats of smart_dock.db, one row per key holding
 * package, timestamp in seconds, hour of day and event type. saveUsageStats works in one
 * transaction: it prunes rows older than 30 days or in the future, deletes the non −1 rows inside
 * the refreshed range, then inserts the new keys. queryUsageStats reads keys back filtered by a
 * time range and an hour-of-day range, and the single instance is built on the application
 * context.
 */
package com.selrotor.booster;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageStatsDatabase extends BaseSqliteHelper {

    private static final String TABLE_NAME = "UsageStats";
    private static UsageStatsDatabase instance;

    public static synchronized UsageStatsDatabase getInstance() {
        if(instance == null) {
            instance = new UsageStatsDatabase(AppContextHolder.getContext());
        }
        return instance;
    }

    private UsageStatsDatabase(final Context context) {
        // Schema version 1; onUpgrade does nothing.
        super(context, "smart_dock.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // HashMap iteration decides the column order in CREATE TABLE, which is harmless
            // because rows are written with named columns and read through getColumnIndex.
            Map<String, String> categoryFieldMap = new HashMap<>();
            categoryFieldMap.put("package_name", "TEXT");
            categoryFieldMap.put("time_stamp_second", "LONG");
            categoryFieldMap.put("hour_of_day", "INTEGER");
            categoryFieldMap.put("event_type", "INTEGER");
            createTable(db, TABLE_NAME, categoryFieldMap);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Millisecond bounds become seconds by integer division, and both ranges are inclusive; an
     * hour range wrapping midnight, such as 22 to 2, matches no row. Each key's slot receives
     * event_type.
     */
    public List<PackageDayKey> queryUsageStats(final long startTime, final long endTime, final int hourStart, final int hourEnd) {
        long now = SystemClock.uptimeMillis();
        List<PackageDayKey> list = new ArrayList<>();
        SQLiteDatabase df = getReadableDatabase();
        df.beginTransaction();
        try {
            final String[] args = new String[] {String.valueOf(startTime/1000),
                    String.valueOf(endTime/1000), String.valueOf(hourStart), String.valueOf(hourEnd)};
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                    "(time_stamp_second >= ? and time_stamp_second <= ? and hour_of_day >= ? and hour_of_day <= ?)";
            Logger3.info("LWJLog", sql + "; args = " + Arrays.toString(args));
            Cursor cursor = df.rawQuery(sql, args);
            // A failure while reading rows is printed and the rows read so far are returned; the
            // cursor is closed either way.
            try {
                while (cursor.moveToNext()) {
                    final String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    final long timeStampSecond = cursor.getLong(cursor.getColumnIndex("time_stamp_second"));
                    final int type = cursor.getInt(cursor.getColumnIndex("event_type"));
                    list.add(new PackageDayKey(packageName, timeStampSecond, type));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            df.setTransactionSuccessful();
        } finally {
            df.endTransaction();
        }
        Logger3.info("LWJLog", "select " + list.size() + " spent " + (SystemClock.uptimeMillis()-now));
        return list;
    }

    void saveUsageStats(final List<PackageDayKey> list, final long startTime, final long endTime) {
        long now = SystemClock.uptimeMillis();
        SQLiteDatabase df = getWritableDatabase();
        df.beginTransaction();
        try {
            // Expiry is measured from the current clock, removing rows more than 30 days old and
            // rows stamped after now, such as those left after the clock moved back.
            Logger3.info("LWJLog", "deleteExpiredData, delete = " + df.delete(TABLE_NAME, "time_stamp_second < ? or time_stamp_second > ?",
                    new String[] {String.valueOf((System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS*30)/1000), String.valueOf(System.currentTimeMillis()/1000)}));
            if(startTime <= endTime) {
                // Rows with event_type −1 survive; every other row in the inclusive seconds range
                // is replaced by the new list.
                Logger3.info("LWJLog", "deleteMultipleData, delete = " + df.delete(TABLE_NAME, "time_stamp_second >= ? and time_stamp_second <= ? and ( not event_type = ? )",
                        new String[] {String.valueOf(startTime/1000), String.valueOf(endTime/1000), String.valueOf(-1)}));
            }
            String sqlStr = "INSERT INTO " + TABLE_NAME + " (package_name,time_stamp_second,hour_of_day,event_type) VALUES (?,?,?,?)";
            Logger3.info("LWJLog", sqlStr);
            // One compiled statement is reused for every row, with bindings cleared after each
            // execute.
            SQLiteStatement insertStatement = df.compileStatement(sqlStr);
            try {
                Calendar mCalendar = Calendar.getInstance();
                for (PackageDayKey key : list) {
                    insertStatement.bindString(1, key.packageName);
                    // key.timeMillis holds seconds here, so it is bound as time_stamp_second
                    // directly and multiplied by 1000 for the calendar.
                    insertStatement.bindLong(2, key.timeMillis);
                    mCalendar.setTimeInMillis(key.timeMillis * 1000L);
                    // The hour is computed in the default time zone at insert time and stored, not
                    // recomputed when queried.
                    insertStatement.bindLong(3, mCalendar.get(Calendar.HOUR_OF_DAY));
                    insertStatement.bindLong(4, key.slot);
                    insertStatement.execute();
                    insertStatement.clearBindings();
                }
            } finally {
                if (insertStatement != null) {
                    insertStatement.close();
                }
            }
            // If any step throws, endTransaction runs without success and rolls back both deletes
            // and all inserts.
            df.setTransactionSuccessful();
        } finally {
            df.endTransaction();
        }
        Logger3.info("LWJLog", "deleteAndInsert " + list.size() + " spent " + (SystemClock.uptimeMillis() - now));
    }

    /**
     * Builds "CREATE TABLE IF NOT EXISTS name (a TEXT, b LONG);" with a comma after every column
     * but the last; IF NOT EXISTS makes a repeated call harmless.
     */
    private void createTable(final SQLiteDatabase db, final String tableName, final Map<String, String> columnAndTypeMap) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName).append(" (");
        int fieldsCount = columnAndTypeMap.size();
        int count = 0;
        for (String fieldName : columnAndTypeMap.keySet()) {
            count++;
            final String type = columnAndTypeMap.get(fieldName);
            builder.append(fieldName).append(" ").append(type);
            if (count < fieldsCount) {
                builder.append(", ");
            }
        }
        builder.append(");");
        db.execSQL(builder.toString());
    }
}
