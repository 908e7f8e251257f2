/*
 * Exposes a RecentAppManager to other components through ContentProvider.call. The static
 * startRecentApp helper packs a minute count into a Bundle and sends it to this provider's
 * authority, and call dispatches on the method name to start, stop or read the manager's
 * recent-app list. The manager is created once in onCreate and shared by every call, while the
 * table-style operations do nothing and return null or 0.
 */
package com.tormerio.device.monitor.topapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.selrotor.booster.ProviderClient;
import com.selrotor.booster.RecentAppManager;
import com.selrotor.booster.AppContextHolder;

import java.util.ArrayList;

public class RecentAppProvider extends ContentProvider {

    private static final String EXTRA_RECENT_MINUTE_COUNT = "EXTRA_RECENT_MINUTE_COUNT";
    private static final String EXTRA_RECENT_APP_LIST = "EXTRA_RECENT_APP_LIST";

    private static final String METHOD_START_RECENT_APP = "METHOD_START_RECENT_APP";
    private static final String METHOD_STOP_RECENT_APP = "METHOD_STOP_RECENT_APP";
    private static final String METHOD_GET_RECENT_APP_LIST = "METHOD_GET_RECENT_APP_LIST";

    public static Uri getRecentAppUri() {
        return Uri.parse("content://" + AppContextHolder.getInstance().getContext().getPackageName() + ".recent_app" + "/");
    }

    public static void startRecentApp(int minuteCount) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_RECENT_MINUTE_COUNT, minuteCount);
        ProviderClient.call(getRecentAppUri(), METHOD_START_RECENT_APP, null, extras);
    }

    private RecentAppManager manager;

    @Override
    public boolean onCreate() {
        manager = new RecentAppManager();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();

        // An unknown method name matches no case and gets back an empty Bundle.
        switch (method) {
            case METHOD_START_RECENT_APP:
                // extras is read without a null check, so a start request must carry a Bundle; a
                // missing key reads as 0 minutes.
                int minuteCount = extras.getInt(EXTRA_RECENT_MINUTE_COUNT);
                manager.start(minuteCount);
                break;
            case METHOD_STOP_RECENT_APP:
                manager.stop();
                break;
            case METHOD_GET_RECENT_APP_LIST:
                ArrayList<String> list = manager.getRecentApps();
                bundle.putStringArrayList(EXTRA_RECENT_APP_LIST, list);
                break;

        }

        return bundle;
    }
}
