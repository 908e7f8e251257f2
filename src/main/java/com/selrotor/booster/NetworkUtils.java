package com.selrotor.booster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small device helpers the screens share: whether the network is up (done pages log it; wallpaper
 * downloads and ad cards need it), opening a link, dp to pixels, launchable apps and the home
 * screen packages.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) AppContext2.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    /** Online content (wallpapers) can be fetched; without a network the screens show their empty state. */
    public static boolean isAdEnabled() {
        return isNetworkConnected();
    }

    /** An ad card can only be loaded while the network is up. */
    public static boolean isAdAllowed() {
        return isNetworkConnected();
    }

    /** Opens url in a browser; false when the url is empty or no app can open it. */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Pixels for dp on this device; works before any context exists, as static fields need. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** True when the app has a launcher entry, so the user can start it. */
    public static boolean isLaunchable(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /** The home screen apps: coming back to one of them ends a game session. */
    public static Set<String> getTriggerPackages() {
        Set<String> packages = new HashSet<>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = AppContext2.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : homes) {
            if (info.activityInfo != null) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }
}
