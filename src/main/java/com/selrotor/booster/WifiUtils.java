/*
 * Reads Wi-Fi status through the application context's system services.
 */
package com.selrotor.booster;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {
    public static boolean isWifiConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) AppContext2.getContext().getApplicationContext().
                getSystemService("connectivity")).getNetworkInfo(1);
        // True only when network info exists for type 1 and reports a connection.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) AppContext2.getContext().getApplicationContext()
                .getSystemService("wifi");
        // Returns null unless the Wi-Fi state code is 3; otherwise every double quote is stripped,
        // so "Home" becomes Home.
        if (wifiManager.getWifiState() != 3) {
            return null;
        }
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }
}
