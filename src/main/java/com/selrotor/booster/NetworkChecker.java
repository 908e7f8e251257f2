package com.selrotor.booster;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether an ad may be requested on the current connection. A vendor config lists the
 * connection types it allows (ConnectivityManager.TYPE_*); an empty or missing list allows any.
 */
public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context, int[] allowedTypes) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (allowedTypes == null || allowedTypes.length == 0) {
            return true;
        }
        for (int type : allowedTypes) {
            if (type == info.getType()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAllowed(Context context, int[] allowedTypes) {
        return isNetworkAvailable(context, allowedTypes);
    }

    public static boolean isAvailable(Context context, int[] allowedTypes) {
        return isNetworkAvailable(context, allowedTypes);
    }

    public static boolean isAllowed(Context context, int[] allowedTypes) {
        return isNetworkAvailable(context, allowedTypes);
    }

    public static boolean isConnected(Context context, int[] allowedTypes) {
        return isNetworkAvailable(context, allowedTypes);
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // A missing ACCESS_NETWORK_STATE permission counts as no network.
            return null;
        }
    }
}
