package com.selrotor.booster;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The notification organizer's store: the junk notifications and private messages it took off the
 * status bar, the apps whose notifications are private, the apps that are not junk, and the guide
 * flags. It is a provider because the organizer service files notifications in the :work process
 * while the organizer screens read them in the main one; every insert and delete is announced on
 * the table's uri, every status update on the update path, so both sides follow.
 * JunkDataRepository is the callers' entry.
 */
public class NotificationBarProvider extends ContentProvider {

    static final String TABLE_JUNK = "junk_notification";
    static final String TABLE_PRIVATE = "private_message";
    static final String TABLE_PRIVATE_APPS = "private_app";
    static final String TABLE_NON_JUNK_APPS = "non_junk_app";
    static final String TABLE_GUIDE = "guide";
    /** Not a table: the path observers watch for status updates and changes made outside the tables' own calls. */
    static final String PATH_UPDATE = "notification_update";

    private static final String PREFS = "optimizer_notification_bar_provider";
    private static final String KEY_LAST_TOAST_TIME = "PREF_KEY_LAST_MAKING_TOAST_TIME";

    private Helper helper;

    static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".notification_organizer");
    }

    static Uri getTableUri(Context context, String table) {
        return Uri.withAppendedPath(getBaseUri(context), table);
    }

    /**
     * Tells the observers of the organizer's data that rows changed outside this provider's own
     * insert and delete calls, e.g. after the rows of an uninstalled app were removed.
     */
    public static void notifyUpdate() {
        Context context = AppContext2.getContext();
        context.getContentResolver().notifyChange(getTableUri(context, PATH_UPDATE), null);
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static String tableOf(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (TABLE_JUNK.equals(table) || TABLE_PRIVATE.equals(table) || TABLE_PRIVATE_APPS.equals(table)
                || TABLE_NON_JUNK_APPS.equals(table) || TABLE_GUIDE.equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        // The app lists and guide keys are sets, so adding one twice keeps a single row.
        long id = helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        if (count > 0) {
            // Updates only set read or remind status: announced on the update path, since the
            // table's observers take a change there for an arrival.
            getContext().getContentResolver().notifyChange(getTableUri(getContext(), PATH_UPDATE), null);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Bundle result = new Bundle();
        switch (method) {
            case "METHOD_GET_LAST_MAKING_TOAST_TIME":
                // 0 before any toast, so the first junk notification may show one.
                result.putLong("EXTRA_KEY_TIME_MILLIS", prefs.getLong(KEY_LAST_TOAST_TIME, 0));
                break;
            case "METHOD_SET_LAST_MAKING_TOAST_TIME":
                if (extras != null) {
                    prefs.edit().putLong(KEY_LAST_TOAST_TIME, extras.getLong("EXTRA_KEY_TIME_MILLIS")).apply();
                }
                break;
            case "METHOD_REMOVE_APP_FROM_UNBLOCK_LIST":
                String packageName = extras == null ? null : extras.getString("EXTRA_APP_PACKAGE_NAME");
                if (!TextUtils.isEmpty(packageName)) {
                    delete(getTableUri(getContext(), TABLE_NON_JUNK_APPS), "package_name=?", new String[]{packageName});
                }
                break;
            default:
                return null;
        }
        return result;
    }

    private static class Helper extends BaseSqliteHelper {
        Helper(Context context) {
            super(context, "notification_organizer.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[]{TABLE_JUNK, TABLE_PRIVATE}) {
                db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "package_name TEXT, title TEXT, text TEXT, post_time INTEGER, "
                        + "notification_read_status INTEGER DEFAULT 0, "
                        + "notification_remind_status INTEGER DEFAULT 0, "
                        + "notification_type INTEGER DEFAULT 0)");
            }
            db.execSQL("CREATE TABLE " + TABLE_PRIVATE_APPS + " (package_name TEXT PRIMARY KEY)");
            db.execSQL("CREATE TABLE " + TABLE_NON_JUNK_APPS + " (package_name TEXT PRIMARY KEY)");
            db.execSQL("CREATE TABLE " + TABLE_GUIDE + " (guide_key TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
