/*
 * Serves one SQLite table through a content provider, matched only on the StructureInfo path under
 * an authority built from the host package name. onCreate registers that path and opens a writable
 * database, which the synchronized query, insert, delete and update methods then share. Requests
 * for any other URI are ignored. update works as an upsert with a guard: it will not overwrite a
 * row whose stored time window is still open. The static helpers build the same authority and URIs
 * that onCreate registers.
 */
package net.vallara.hyperdata.structure;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selrotor.booster.StructureContract;
import com.selrotor.booster.StructureDbHelper;

public class HyperStructureProvider
        extends ContentProvider {
    private SQLiteDatabase database;

    private StructureDbHelper dbHelper;

    private UriMatcher uriMatcher;

    public HyperStructureProvider() {
        // The matcher is created here with no routes, so the field is never null; the route is
        // added in onCreate, where getContext is available.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    public static long unsetId = -1;

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(getAuthority(getContext()), infoPath, matchCode);
        dbHelper = new StructureDbHelper(getContext());

        openDatabase();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == matchCode) {
            return database.query("STRUCTURE_INFO_TABLE", projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == matchCode) {
            database.insert("STRUCTURE_INFO_TABLE", "", values);
        }
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == matchCode) {
            database.delete("STRUCTURE_INFO_TABLE", selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rtnValue = -1;
        if (uriMatcher.match(uri) == matchCode) {
            Cursor cursor = null;
            try {
                // Only the first matching row's startTime and expires decide whether the write
                // goes ahead.
                cursor = database.query("STRUCTURE_INFO_TABLE", null, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int colIdx = cursor.getColumnIndex(StructureContract.Columns.expiresColumn);
                    int startTimeIdx = cursor.getColumnIndex(StructureContract.Columns.startTimeColumn);
                    long expires = cursor.getLong(colIdx);
                    // Example: startTime 1000, expires 500 and now 1400 give a gap of 400, which
                    // is inside the window, so -1 is returned and nothing is written. At now 1600
                    // the gap is 600, so the update runs. Because of Math.abs, a startTime up to
                    // expires in the future also counts as unexpired.
                    long startTime = cursor.getLong(startTimeIdx);

                    // Existing record has not expired yet: leave it untouched
                    if (Math.abs(System.currentTimeMillis() - startTime) <= expires) {
                        return -1;
                    }
                    // Updates every row that matches the selection and returns how many changed.
                    rtnValue = database.update("STRUCTURE_INFO_TABLE", values, selection, selectionArgs);
                } else {
                    // With no matching row the values are inserted instead, and the new row id is
                    // returned cast to int; SQLiteDatabase.insert gives -1 when it fails.
                    rtnValue = (int) database.insert("STRUCTURE_INFO_TABLE", null, values);
                }
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rtnValue;
    }

    public static String authoritySuffix = ".hyperdata.structure";
    public static String infoPath = "StructureInfo";
    public static int matchCode = 101;

    private void openDatabase() {
        // Makes at most three attempts, sleeps 5 ms after each failure and stops at the first
        // success.
        for (int i = 0; i < 3; i++) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception exception) {
                exception.printStackTrace();
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            break;
        }
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + authoritySuffix;
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    public static Uri getInfoUri(Context context) {
        return Uri.withAppendedPath(getContentUri(context), infoPath);
    }
}
