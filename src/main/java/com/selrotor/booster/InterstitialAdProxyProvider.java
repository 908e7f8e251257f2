package com.selrotor.booster;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The work process's door for interstitials: when the remote config keeps interstitials to that
 * process ("OnlyDisplayInWorkProcess"), the main process asks it, through this provider, to preload
 * them there. Its address also carries the app's cross-process signals (such as "MainActivity/close"),
 * which observers of buildPathUri hear.
 */
public class InterstitialAdProxyProvider extends ContentProvider {
    private static final String METHOD_PRELOAD = "METHOD_PRELOAD_INTERSTITIAL";
    private static final String EXTRA_COUNT = "EXTRA_COUNT";

    /** The provider's address with a path, for its calls and for signals between processes. */
    public static Uri buildPathUri(String path) {
        return Uri.parse("content://" + AppContext2.getContext().getPackageName() + ".interstitialproxy/" + path);
    }

    /** Whether interstitials are loaded and shown in the work process. */
    public static boolean isProxyEnabled() {
        return PromoteUtil.isOnlyDisplayInWorkProcess();
    }

    /** Preloads count interstitials of the main interstitial placement in the work process. */
    public static void preloadAd(int count) {
        preload(PlacementNameResolver.resolvePlacementName("NewMainInterstitial", "NewMainInterstitial"), count);
    }

    /** Preloads count interstitials of the done page's placement in the work process. */
    public static void preloadAdBoostDone(int count) {
        preload(PlacementNameResolver.resolvePlacementName("NewSubInterstitial", "NewSubInterstitial"), count);
    }

    /** Preloads count interstitials of the charging report's placement in the work process. */
    public static void preloadAdNewChargeReport(int count) {
        preload(PlacementNameResolver.resolvePlacementName("NewChargeReportInterstitial", "NewChargeReportInterstitial"), count);
    }

    private static void preload(String placement, int count) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_COUNT, count);
        ContentCaller.callProviderAsync(AppContext2.getContext(), buildPathUri(""), METHOD_PRELOAD, placement, extras);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_PRELOAD.equals(method) && arg != null && extras != null) {
            InterstitialAdManager.getInstance().prefetchAds(extras.getInt(EXTRA_COUNT, 1), arg);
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
