/*
 * Content provider that exposes this process's usage data and monitor controls to other
 * components. query maps registered paths to codes and returns a cursor from PackageScoreQuery for
 * app usage or MobileUsageQuery for mobile usage, passing the selection string straight through.
 * call dispatches on a method name to start or stop the app and mobile usage monitors, set or
 * clear a mobile data threshold, toggle data-steal monitoring, or total mobile bytes over a time
 * range from UsageDatabase.
 */
package com.tormerio.device.monitor.usage.query;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.selrotor.booster.UsageDatabase;
import com.selrotor.booster.MobileUsageQuery;
import com.selrotor.booster.PackageScoreQuery;
import com.selrotor.booster.MobileUsageMonitor;
import com.selrotor.booster.AppUsageMonitor;
import com.selrotor.booster.AppContextHolder;

public class AppUsageProvider extends ContentProvider {


    /**
     * Static, so the matcher is shared by every instance; it starts empty and gets its paths only
     * in onCreate, so query matches nothing before the provider is created.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        // The authority is the package name, a dot and the fully qualified class name, so the
        // provider must be declared under that authority for queries to match.
        uriMatcher.addURI(AppContextHolder.getInstance().getContext().getPackageName() + "." + getClass().getName(), "query_app_usage", 1);
        uriMatcher.addURI(AppContextHolder.getInstance().getContext().getPackageName() + "." + getClass().getName(), "query_app_mobile_usage", 2);
        uriMatcher.addURI(AppContextHolder.getInstance().getContext().getPackageName() + "." + getClass().getName(), "query_app_mobile_usage_detail", 3);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Code 3 and unmatched URIs fall through and return a null cursor.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = PackageScoreQuery.queryPackageScores(selection);
                break;
            case 2:
                cursor = MobileUsageQuery.queryMobileUsage(selection);
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle resultBundle = new Bundle();
        switch (method) {
            case "START_APP_MONITOR":
                AppUsageMonitor.getInstance().startMonitoring();
                break;
            case "STOP_APP_MONITOR":
                AppUsageMonitor.getInstance().stopMonitoring();
                break;
            case "START_MOBILE_MONITOR":
                MobileUsageMonitor.getInstance().startMonitoring();
                break;
            case "STOP_MOBILE_MONITOR":
                MobileUsageMonitor.getInstance().stopMonitoring();
                break;
            case "START_MOBILE_THRESHOLD":
                // Threshold and total requests are ignored when extras is null, and a missing key
                // reads as 0.
                if (extras != null) {
                    int startDateInMonth = extras.getInt("startDateInMonth");
                    long thresHold = extras.getLong("thresholdBytes");
                    MobileUsageMonitor.getInstance().setThreshold(startDateInMonth, thresHold);
                }
                break;
            case "STOP_MOBILE_THRESHOLD":
                MobileUsageMonitor.getInstance().clearThreshold();
                break;
            case "START_MOBILE_STEAL_MONITOR":
                MobileUsageMonitor.getInstance().setMobileDataStealEnabled(true);
                break;
            case "STOP_MOBILE_STEAL_MONITOR":
                MobileUsageMonitor.getInstance().setMobileDataStealEnabled(false);
                break;
            case "GET_MOBILE_USAGE_TOTAL":
                if (extras != null) {
                    long start = extras.getLong("startTime");
                    long end = extras.getLong("endTime");
                    long total = 0l;
                    // A failed database read is swallowed and reported as 0 bytes; the total is
                    // stored under the method name itself, so callers read it with the key
                    // GET_MOBILE_USAGE_TOTAL.
                    try {
                        total = UsageDatabase.getInstance().getMobileUsage(start, end);
                    } catch (Exception e) {}
                    resultBundle.putLong(method, total);
                }
                break;

        }

        return resultBundle;
    }
}
