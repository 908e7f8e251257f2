package net.vallara.uniform.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.selrotor.booster.HyperStore;

/**
 * Provider of the session framework (authority PACKAGE.framework_session): session start and end
 * are announced as changes of its start/ and end/ URIs, and "create" opens the current session
 * store in the provider's process before other processes write to it.
 */
public class SessionProvider extends ContentProvider {

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_session");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("create".equals(method)) {
            int count = HyperStore.openDefaultStore().getInt("framework_session_temporary", 0);
            HyperStore.openNamedStore(count + "_framework_session_temporary");
            return new Bundle();
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
