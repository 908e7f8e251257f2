package net.vallara.autopilot.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.selrotor.booster.SessionController;

/**
 * Collects activity starts and stops from every process into the one SessionController of the
 * main process, which turns them into autopilot sessions.
 */
public class SessionProvider extends ContentProvider {

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + "." + SessionProvider.class.getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (context == null || extras == null) {
            return null;
        }
        String name = extras.getString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME");
        if (name == null) {
            return null;
        }
        if ("CALL_SESSION_ON_ACTIVITY_START".equals(method)) {
            SessionController.getInstance(context).onActivityStart(name);
        } else if ("CALL_SESSION_ON_ACTIVITY_STOP".equals(method)) {
            SessionController.getInstance(context).onActivityStop(name);
        }
        return new Bundle();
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
