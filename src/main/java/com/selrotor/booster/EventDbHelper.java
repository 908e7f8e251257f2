/*
 * Stores JSON events in SQLite until they are delivered. insertEvent prunes the table back to the
 * 3000 newest rows and then appends, both in one transaction. queryPendingEvents and
 * queryNeedToFixEvents read rows by their NEED_TO_FIX flag, oldest first. updateEvents rewrites
 * repaired rows and clears the flag, and removeEvents deletes delivered rows. In debuggable
 * builds, non-flagged rows are copied into a debug table before deletion, and event JSON is
 * forwarded to the static eventMessenger or debugMessenger when one is set and alive.
 */
package com.selrotor.booster;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * DBHelper
 */

public class EventDbHelper extends SQLiteOpenHelper {
    /**
     * Kept only for the CommonUtils.isDebuggable checks that turn on the debug table and messenger
     * forwarding.
     */
    private Context context;

    /**
     * Gets one Message per inserted event, with a Bundle holding the JSON under key data, only in
     * debuggable builds; leaving it null turns forwarding off.
     */
    public static Messenger eventMessenger;
    /**
     * Gets the JSON of each record passed to removeEvents, in debuggable builds only; a Message is
     * sent even if the later delete fails.
     */
    public static Messenger debugMessenger;

    public EventDbHelper(Context context) {
        // Opening a database with a lower stored version runs onUpgrade, and raising this number
        // needs a matching step there.
        super(context, "AutoPilot.db", null, 3);//DB version from 1->2 : add COLUMN NEED_TO_FIX; 3: add log_db
        this.context = context;
    }


    /**
     * Builds the current schema directly for fresh databases, so it must match what onUpgrade
     * produces from older versions.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + "TABLE_EVENTS" + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0,  CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID))");
        createIndex(database, "TABLE_EVENTS", "EVENT_ID");
        if (CommonUtils.isDebuggable(context)) {
            // Same column layout as TABLE_EVENTS, because removeEvents copies rows into it with
            // SELECT *.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + "TABLE_EVENTS_LOG_DEBUG" + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0,  CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID))");
            createIndex(database, "TABLE_EVENTS", "EVENT_ID");
        }
    }

    /**
     * Steps run in sequence and each one bumps oldVersion, so a version 1 database passes through
     * both blocks in a single call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ErrorLog.log("try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);
        if (oldVersion == 1) {
            String sql = "ALTER TABLE " + "TABLE_EVENTS" + " ADD COLUMN NEED_TO_FIX INTEGER DEFAULT 0;";
            ErrorLog.log("sql:" + sql);
            db.execSQL(sql);
            oldVersion = 2;
            ErrorLog.log("upgrade to " + oldVersion + " succeed.");
        }
        if (oldVersion == 2) {
            // As in onCreate, the debug table exists only in debuggable builds.
            if (CommonUtils.isDebuggable(context)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + "TABLE_EVENTS_LOG_DEBUG" + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0,  CONSTRAINT EVENT_ID_unique UNIQUE (EVENT_ID))");
                createIndex(db, "TABLE_EVENTS", "EVENT_ID");
            }
            oldVersion = 3;
            ErrorLog.log("upgrade to " + oldVersion + " succeed.");
        }
    }


    /**
     * needToFix stays false when the key is absent or reading it as a boolean throws. The trim,
     * insert and forwarding share one transaction.
     */
    public void insertEvent(JsonObject json) {
        boolean needToFix = false;
        if (json.has("needToFix")) {
            try {
                needToFix = json.get("needToFix").getAsBoolean();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();

            database.beginTransaction();
            //1、trim old events first ! 2、insert new event
            trimOldEvents();

            SQLiteStatement statement = database.compileStatement("INSERT INTO " + "TABLE_EVENTS" + "(EVENT_JSON,NEED_TO_FIX,TIMESTAMP) values(?,?,?)");

            try {
                statement.bindString(1, json.toString());
                statement.bindLong(2, needToFix ? 1 : 0);
                // Insert time in milliseconds; trimming and both query methods order by it.
                statement.bindLong(3, System.currentTimeMillis());

                statement.executeInsert();

                statement.clearBindings();
            } catch (Exception e) {
                ErrorLog.log("insertEvent err:" + e.getMessage() + " json:" + JsonUtils.toJsonString(json));
            } finally {
                statement.close();
            }

            if (CommonUtils.isDebuggable(context)) {
                try {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", json.toString());
                    msg.obj = b;
                    // Skips sending when the messenger is unset or its binder has died; send
                    // errors are only printed.
                    if (EventDbHelper.eventMessenger != null && EventDbHelper.eventMessenger.getBinder().isBinderAlive()) {
                        EventDbHelper.eventMessenger.send(msg);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // Reached even when the insert failed, so the trim still commits.
            database.setTransactionSuccessful();
        } finally {
            if (database != null) {
                try {
                    // Ignored so that an error here, for example when beginTransaction itself
                    // failed, does not replace the exception from the try block.
                    database.endTransaction();
                } catch (IllegalStateException ignore) {
                }
            }
        }
    }

    /**
     * Applies every record in one transaction with a single compiled statement. A row that fails
     * is logged and skipped while the rest still commit, and ids with no matching row change
     * nothing.
     */
    public void updateEvents(List<EventRecord> updateEvents) {
        SQLiteDatabase database = null;
        SQLiteStatement statement = null;
        try {
            database = getWritableDatabase();

            database.beginTransaction();

            // Clearing NEED_TO_FIX moves the row from queryNeedToFixEvents results into
            // queryPendingEvents results.
            statement = database.compileStatement("UPDATE " + "TABLE_EVENTS" + " set EVENT_JSON = ?, NEED_TO_FIX = 0 WHERE EVENT_ID = ?");

            for (EventRecord eventRecord : updateEvents) {

                JsonObject json = eventRecord.json;
                try {
                    statement.bindString(1, json.toString());
                    statement.bindLong(2, eventRecord.eventId);
                    statement.execute();

                    // Resets the parameters before the statement is reused for the next record.
                    statement.clearBindings();
                } catch (Exception e) {
                    ErrorLog.log("insertEvent err:" + e.getMessage() + " json:" + JsonUtils.toJsonString(json));
                }
            }

            database.setTransactionSuccessful();

        } finally {
            if (statement != null) {
                statement.close();
            }
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (IllegalStateException ignore) {
                }
            }
        }
    }


    /**
     * query events that don't need to be fixed, excluding the given records
     *
     * @return event record
     */
    public List<EventRecord> queryPendingEvents(List<EventRecord> exclude) {
        final String SQL = new StringBuilder("SELECT EVENT_ID,EVENT_JSON,TIMESTAMP FROM ")
                .append("TABLE_EVENTS")
                .append(" WHERE ").append("NEED_TO_FIX").append("=0 ")
                .toString();
        StringBuilder append = new StringBuilder(SQL);
        // exclude must be non-null. With ids 4 and 9 this appends " AND EVENT_ID NOT IN(4,9) ",
        // and an empty list adds no filter.
        if (exclude.size() > 0) {
            append.append(" AND ").append("EVENT_ID").append(" NOT IN(");//exclude
            for (EventRecord er : exclude) {
                append.append(er.eventId).append(",");
            }
            // Drops the trailing comma left by the loop.
            append.deleteCharAt(append.length() - 1);
            append.append(") ");
        }
        // Oldest events come first.
        append.append(" ORDER BY TIMESTAMP");
        return queryEvents(append.toString());
    }


    /**
     * query need to fix events
     *
     * @return need to fix event records
     */
    public List<EventRecord> queryNeedToFixEvents(List<EventRecord> exclude) {
        final String SQL = new StringBuilder("SELECT EVENT_ID,EVENT_JSON,TIMESTAMP FROM ")
                .append("TABLE_EVENTS")
                .append(" WHERE ").append("NEED_TO_FIX").append("=1")
                .toString();
        StringBuilder append = new StringBuilder(SQL);
        // Same exclusion building as queryPendingEvents, applied to flagged rows.
        if (exclude.size() > 0) {
            append.append(" AND ").append("EVENT_ID").append(" NOT IN(");//exclude
            for (EventRecord er : exclude) {
                append.append(er.eventId).append(",");
            }
            append.deleteCharAt(append.length() - 1);
            append.append(") ");
        }
        append.append(" ORDER BY TIMESTAMP");
        return queryEvents(append.toString());
    }

    /**
     * Builds one EventRecord per row. Any exception, including EventRecord failing to parse stored
     * JSON, is logged and stops reading, and the rows collected so far are returned.
     */
    private List<EventRecord> queryEvents(String SQL) {
        SQLiteDatabase db;
        Cursor cursor = null;
        List<EventRecord> eventRecords = new ArrayList<>();
        try {
            db = getWritableDatabase();
            cursor = db.rawQuery(SQL, null);
            while (cursor.moveToNext()) {
                EventRecord er = new EventRecord(
                        cursor.getLong(cursor.getColumnIndex("EVENT_ID")),
                        cursor.getString(cursor.getColumnIndex("EVENT_JSON")),
                        cursor.getLong(cursor.getColumnIndex("TIMESTAMP"))
                );
                eventRecords.add(er);
            }
        } catch (Exception e) {
            ErrorLog.log("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventRecords;
    }


    /**
     * The early return also keeps deleteCharAt below from running on an empty builder.
     */
    public void removeEvents(List<EventRecord> toRemove) {
        if (toRemove == null || toRemove.size() == 0) {
            return;
        }
        StringBuilder idsInStr = new StringBuilder();
        for (EventRecord eventRecord : toRemove) {
            idsInStr.append(eventRecord.eventId).append(",");
            // Forwarding happens per record before the delete, so a message is sent even if the
            // transaction later rolls back.
            if (CommonUtils.isDebuggable(context)) {
                try {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("data", eventRecord.json.toString());
                    msg.obj = b;
                    if (EventDbHelper.debugMessenger != null && EventDbHelper.debugMessenger.getBinder().isBinderAlive()) {
                        EventDbHelper.debugMessenger.send(msg);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // Removes the final comma, so ids 3 and 7 give "3,7".
        idsInStr.deleteCharAt(idsInStr.length() - 1);
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();

            if (CommonUtils.isDebuggable(context)) {
                // Copies only rows not flagged for fixing. SELECT * depends on both tables having
                // the same column order, and the copied rows keep their EVENT_ID.
                String updateSQL = "INSERT INTO " + "TABLE_EVENTS_LOG_DEBUG" + "  SELECT * FROM " + "TABLE_EVENTS" + " WHERE EVENT_ID IN(" + idsInStr + ") AND NEED_TO_FIX=0";
                database.execSQL(updateSQL);
            }

            String updateSQL = "DELETE FROM " + "TABLE_EVENTS" + " WHERE EVENT_ID IN(" + idsInStr + ")";
            database.execSQL(updateSQL);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            // setTransactionSuccessful was not reached, so endTransaction rolls back both the copy
            // and the delete.
            ErrorLog.log("EventDBHelper.ignore:" + e);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (IllegalStateException ignore) {
                }
            }
        }
    }


    /**
     * Keeps the 3000 newest rows by TIMESTAMP. With 3005 rows, descending order with OFFSET 3000
     * picks the 5 oldest for deletion. Because insertEvent trims before inserting, the table can
     * hold 3001 rows afterward. Failures are only printed, so the insert still proceeds.
     */
    private void trimOldEvents() {
        final String SQL = new StringBuilder("DELETE FROM ")
                .append("TABLE_EVENTS")
                .append(" WHERE (SELECT COUNT(EVENT_ID) FROM ").append("TABLE_EVENTS").append(")> 3000")
                .append(" AND EVENT_ID IN (SELECT EVENT_ID FROM ").append("TABLE_EVENTS").append(" ORDER BY TIMESTAMP desc")
                .append(" LIMIT (SELECT COUNT ").append("(EVENT_ID) FROM ").append("TABLE_EVENTS").append(") OFFSET 3000 ) ")
                .toString();

        try {
            getWritableDatabase().execSQL(SQL);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Produces an index named like TABLE_EVENTS_EVENT_ID_index; IF NOT EXISTS turns repeated calls
     * into no-ops.
     */
    private void createIndex(SQLiteDatabase database, String table, String field) {
        StringBuilder sb = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
        sb.append(table).append("_").append(field).append("_index").append(" ON ").append(table).append("(").append(field).append(");");
        database.execSQL(sb.toString());
    }

    /**
     * Deletes every row of TABLE_EVENTS outside any explicit transaction and leaves the debug
     * table as it is; errors are printed, not thrown.
     */
    public void clearEvents() {
        final String SQL = new StringBuilder("DELETE FROM ")
                .append("TABLE_EVENTS")
                .toString();

        try {
            getWritableDatabase().execSQL(SQL);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Returns 0 when the table is empty or the query throws.
     */
    public int countEvents() {
        SQLiteDatabase db;
        Cursor cursor = null;
        int counter = 0;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(EVENT_ID) FROM " +
                    "TABLE_EVENTS", null);
            // COUNT yields a single row, so the loop reads one value.
            while (cursor.moveToNext()) {
                counter = cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLogger.logDebug("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counter;
    }
}
