package com.selrotor.booster;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The usage monitors' store: the per-app daily resource use that PackageScoreQuery scores, the
 * mobile data each app spent (with whether the user was using the device), and the traffic
 * counters read last, from which the next reading's amounts are taken.
 */
public class UsageDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "app_usage.db";
    private static final int DB_VERSION = 1;
    /** Mobile usage is kept two monthly cycles back, daily use a week. */
    private static final long MOBILE_RETENTION = 62 * DateUtils.DAY_IN_MILLIS;
    private static final long DAILY_RETENTION = 7 * DateUtils.DAY_IN_MILLIS;

    private UsageDatabase() {
        super(AppContextHolder.getContext(), DB_NAME, null, DB_VERSION);
    }

    public static UsageDatabase getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE package_info (pid INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE NOT NULL)");
        db.execSQL("CREATE TABLE usage_daily_transaction (pid INTEGER NOT NULL, day INTEGER NOT NULL, "
                + "memory_usage REAL NOT NULL DEFAULT 0, cpu_time INTEGER NOT NULL DEFAULT 0, "
                + "traffic_data INTEGER NOT NULL DEFAULT 0, wake_lock INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (pid, day))");
        db.execSQL("CREATE TABLE mobile_usage (pid INTEGER NOT NULL, time INTEGER NOT NULL, bytes INTEGER NOT NULL, "
                + "background INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX mobile_usage_time_index ON mobile_usage (time)");
        db.execSQL("CREATE TABLE traffic_snapshot (uid INTEGER PRIMARY KEY, bytes INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Weights of the four resources in PackageScoreQuery's score: each counts the same.

    public float getMemoryWeight() {
        return 1f;
    }

    public float getCpuWeight() {
        return 1f;
    }

    public float getTrafficWeight() {
        return 1f;
    }

    public float getWakelockWeight() {
        return 1f;
    }

    /** Mobile bytes spent in [startTime, endTime]. */
    public long getMobileUsage(long startTime, long endTime) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT SUM(bytes) FROM mobile_usage WHERE time >= ? AND time <= ?",
                new String[]{String.valueOf(startTime), String.valueOf(endTime)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Mobile bytes per package in [startTime, endTime]; backgroundOnly keeps what apps spent
     * while the user was not using the device. "" stands for traffic no installed app owned.
     */
    public Map<String, Long> getMobileUsageByPackage(long startTime, long endTime, boolean backgroundOnly) {
        Map<String, Long> usage = new HashMap<>();
        String sql = "SELECT package_name, SUM(bytes) FROM mobile_usage, package_info WHERE package_info.pid = mobile_usage.pid"
                + " AND time >= ? AND time <= ?" + (backgroundOnly ? " AND background = 1" : "") + " GROUP BY package_name";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(startTime), String.valueOf(endTime)});
        try {
            while (cursor.moveToNext()) {
                usage.put(cursor.getString(0), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return usage;
    }

    /** Records mobile data a package spent by now. */
    public void addMobileUsage(String packageName, long bytes, boolean background) {
        ContentValues values = new ContentValues();
        values.put("pid", getPid(packageName));
        values.put("time", System.currentTimeMillis());
        values.put("bytes", bytes);
        values.put("background", background ? 1 : 0);
        getWritableDatabase().insert("mobile_usage", null, values);
    }

    /** Adds traffic to the package's row of today. */
    public void addDailyTraffic(String packageName, long bytes) {
        long pid = getPid(packageName);
        long day = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("day", day);
        db.insertWithOnConflict("usage_daily_transaction", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.execSQL("UPDATE usage_daily_transaction SET traffic_data = traffic_data + ? WHERE pid = ? AND day = ?",
                new Object[]{bytes, pid, day});
    }

    /** The traffic counters by uid at the last reading; empty before the first. */
    public Map<Integer, Long> getTrafficSnapshot() {
        Map<Integer, Long> snapshot = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT uid, bytes FROM traffic_snapshot", null);
        try {
            while (cursor.moveToNext()) {
                snapshot.put(cursor.getInt(0), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return snapshot;
    }

    public void saveTrafficSnapshot(Map<Integer, Long> snapshot) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("traffic_snapshot", null, null);
            for (Map.Entry<Integer, Long> entry : snapshot.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("uid", entry.getKey());
                values.put("bytes", entry.getValue());
                db.insert("traffic_snapshot", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Drops usage older than it is kept for. */
    public void clearUsage() {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        db.delete("mobile_usage", "time < ?", new String[]{String.valueOf(now - MOBILE_RETENTION)});
        db.delete("usage_daily_transaction", "day < ?", new String[]{String.valueOf((now - DAILY_RETENTION) / DateUtils.DAY_IN_MILLIS)});
    }

    private long getPid(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT pid FROM package_info WHERE package_name = ?", new String[]{packageName});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        return db.insert("package_info", null, values);
    }

    /**
     * The device state a usage reading books the traffic since the last reading to: whether
     * the user was away from the device and whether it was online through mobile data alone.
     */
    public static class ExtraInfo {
        public final boolean isBackground;
        public final boolean isMobileOnly;
        private boolean firstRun;

        public ExtraInfo(boolean isBackground, boolean isMobileOnly) {
            this.isBackground = isBackground;
            this.isMobileOnly = isMobileOnly;
        }

        /** The first reading of the process: the counters read before may be from before a reboot. */
        public void setFirstRun(boolean firstRun) {
            this.firstRun = firstRun;
        }

        public boolean isFirstRun() {
            return firstRun;
        }
    }

    private static class Holder {
        private static final UsageDatabase INSTANCE = new UsageDatabase();
    }
}
