package com.selrotor.booster;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the screens make before loading content from the network: whether the device is online,
 * and the pixel size of a dp length for the images they request.
 */
public class AdConfigChecker {

    /** True when the device has a connected network, so online content may be loaded. */
    public static boolean isEnabled() {
        return isNetworkConnected();
    }

    public static boolean isNetworkConnected() {
        Context context = AppContext2.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static int toPixels(int dp) {
        return Math.round(dp * AppContext2.getContext().getResources().getDisplayMetrics().density);
    }
}
