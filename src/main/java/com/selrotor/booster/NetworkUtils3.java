/*
 * Static helpers for network state, activity state and membership of an ad in a list.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;

public class NetworkUtils3 {
    /**
     * Returns null when no network is active or the lookup throws; the throwable goes to
     * CrashReporter, and a failure there is swallowed too.
     */
    public static NetworkInfo getActiveNetworkInfo2() {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            try {
                CrashReporter.getInstance().logException(t);
            } catch (Throwable t2) {
            }
        }
        return networkInfo;
    }

    public static boolean isConnected(NetworkInfo networkInfo) {
        // A network that is still connecting also counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo network = getActiveNetworkInfo2();
        return isConnected(network);
    }

    public static boolean isActivityFinished(Activity activity) {
        if (null != activity) {
            // isDestroyed exists only from API 17, so older versions check finishing alone; a null
            // activity reads as not finished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return activity.isDestroyed() || activity.isFinishing();
            }
            return activity.isFinishing();
        }
        return false;
    }

    public static boolean containsAd(List<AdClickEvent> list, AdClickEvent ad) {
        // Compares with equals, so membership follows AdClickEvent equality; a null list or a null
        // ad gives false.
        if (list == null || ad == null) {
            return false;
        }
        for (AdClickEvent temp : list) {
            if (temp.equals(ad)) {
                return true;
            }
        }
        return false;
    }

    // 区域在构建时固定为 "global"
    public static boolean isChinaRegion() {
        // Compares two literals, so the result is always false.
        return "global".equals("china");
    }
}
