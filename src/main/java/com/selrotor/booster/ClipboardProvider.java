package com.selrotor.booster;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider over ClipboardDatabase. The static helpers go through the content resolver, and
 * every operation works on the single ClipboardContents table.
 */
public class ClipboardProvider extends ContentProvider {
    public ClipboardProvider() {
    }

    public static Uri getContentUri() {
        return Uri.parse("content://com.selrotor.booster.clipboard_manager/clipboard_manager_table");
    }

    public static boolean insertItem(ClipboardItem item) {
        boolean success = false;
        try {
            // Returns true only for a non-empty item for which the resolver returned a URI.
            if (item != null && !item.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put(ClipboardDatabase.TEXT, item.content);
                values.put(ClipboardDatabase.CREATE_TIME, item.createTime);
                success = AppContextHolder.getContext().getContentResolver().insert(ClipboardProvider.getContentUri(), values) != null;
            }
        } catch (IllegalArgumentException e) {
        }
        return success;
    }

    /**
     * Deletes the row with the highest id, which is the most recently inserted. Returns 0 if the
     * query gives no cursor and -1 on IllegalArgumentException. On an empty table the id stays 0,
     * which matches no row.
     */
    public static long deleteLatest() {
        long rows = -1;
        try {
            long id = 0;
            Cursor cursor = AppContextHolder.getContext().getContentResolver().query(getContentUri(), new String[]{"id"}, null, null, "id desc");
            if (cursor == null) {
                rows = 0;
            } else {
                try {
                    if (cursor.moveToFirst()) {
                        id = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
                rows = AppContextHolder.getContext().getContentResolver().delete(getContentUri(), "id=?", new String[]{String.valueOf(id)});
            }
        } catch (IllegalArgumentException e) {
        }
        return rows;
    }

    /**
     * Builds one "id=?" term per id, joined by " or ". Example: [3, 7] gives "id=? or id=?" with
     * args {"3", "7"}. A null or empty list returns -1 without touching the database.
     */
    public static int deleteByIds(List<Long> ids) {
        int rows = -1;
        try {
            if (ids != null && ids.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                String[] selectionArgs = new String[ids.size()];
                for (int i = 0; i < selectionArgs.length; i++) {
                    stringBuilder.append("id=?");
                    selectionArgs[i] = String.valueOf(ids.get(i));
                    if (i < selectionArgs.length - 1) {
                        stringBuilder.append(" or ");
                    }
                }
                rows = AppContextHolder.getContext().getContentResolver().delete(getContentUri(), stringBuilder.toString(), selectionArgs);
            }
        } catch (IllegalArgumentException e) {
        }
        return rows;
    }

    public static int deleteAll() {
        int rows = -1;
        try {
            // A null selection deletes every row.
            rows = AppContextHolder.getContext().getContentResolver().delete(getContentUri(), null, null);
        } catch (IllegalArgumentException e) {
        }
        return rows;
    }

    /**
     * Returns entries newest first by create time. On a read error, the rows read so far are kept.
     */
    public static List<ClipboardItem> getAllItems() {
        List<ClipboardItem> list = new ArrayList<>();
        try {
            Cursor cursor = AppContextHolder.getContext().getContentResolver().query(ClipboardProvider.getContentUri(), null, null, null, ClipboardDatabase.CREATE_TIME + " desc");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ClipboardItem item = new ClipboardItem();
                        item.id = cursor.getLong(cursor.getColumnIndex("id"));
                        item.content = cursor.getString(cursor.getColumnIndex(ClipboardDatabase.TEXT));
                        item.createTime = cursor.getLong(cursor.getColumnIndex(ClipboardDatabase.CREATE_TIME));
                        // An entry is expired once it is 24 hours old or more: 24 × 60 × 60 × 1000
                        // = 86,400,000 ms.
                        item.expired = System.currentTimeMillis() - item.createTime >= 24 * 60 * 60 * 1000L;
                        list.add(item);
                    }
                } catch (Exception e) {
                    ThrowableExtension.YP(e);
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalArgumentException e) {
        }
        return list;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return null;
    }

    private ClipboardDatabase database;
    private UriMatcher uriMatcher;

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is the package name plus ".clipboard_manager", which matches
        // getContentUri().
        uriMatcher.addURI(getContext().getPackageName() + ".clipboard_manager", "clipboard_manager_table", 1);
        database = new ClipboardDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = database.queryRows("ClipboardContents", projection, selection, selectionArgs, null, sortOrder, null);
        } catch (IllegalArgumentException e) {
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            final long rowId = insertAndTrim(values);
            // Observers are always notified on the fixed content URI, whatever URI the caller
            // passed.
            getContext().getContentResolver().notifyChange(getContentUri(), null);
            return ContentUris.withAppendedId(uri, rowId);
        } catch (IllegalArgumentException e) {
            // An id of -1 signals a failed insert.
            return ContentUris.withAppendedId(uri, -1);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            final int ret = deleteFromDatabase(selection, selectionArgs);
            getContext().getContentResolver().notifyChange(getContentUri(), null);
            return ret;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    private int deleteFromDatabase(String whereClause, String[] whereArgs) {
        return database.deleteRows(ClipboardDatabase.TABLE_NAME, whereClause, whereArgs);
    }

    // Inserts the row and drops everything older than the 100 newest entries.
    private long insertAndTrim(ContentValues values) {
        long rowId;
        SQLiteDatabase db = database.getWritableDatabase();
        // The insert and the trim are committed together.
        db.beginTransaction();
        try {
            rowId = database.insertRow(ClipboardDatabase.TABLE_NAME, values);
            // The limit "100,1" skips the 100 newest rows and reads the 101st. Example: with 101
            // rows, the oldest is deleted. Rows sharing that timestamp go too, so fewer than 100
            // may remain.
            Cursor cursor = database.queryRows(ClipboardDatabase.TABLE_NAME, new String[]{ClipboardDatabase.CREATE_TIME}, null, null, null, ClipboardDatabase.CREATE_TIME + " desc", 100 + ",1");
            if (cursor == null) {
                return rowId;
            }

            long createTime;
            try {
                createTime = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }

            // A result of 0 means there are at most 100 rows, so there is nothing to trim.
            if (createTime > 0) {
                database.deleteRows(ClipboardDatabase.TABLE_NAME, ClipboardDatabase.CREATE_TIME + " <= ?", new String[]{String.valueOf(createTime)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }
}
