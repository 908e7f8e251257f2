/*
 * Returns true when smart charging is switched on and the battery monitor reports charging;
 * otherwise it returns the smart locker switch.
 */
package com.selrotor.booster;

import android.content.Context;

public class NetworkUtils2 {
    public static boolean isNetworkAvailable(Context context) {
        if (AppSettingsPrefs.getSmartChargingSwitch(context) && BatteryMonitor.getInstance().isCharging()) {
            return true;
        }
        return AppSettingsPrefs.getSmartLockerSwitch(context);
    }
}
