package com.selrotor.booster;

import android.content.Context;

/**
 * What the charging-report promotion needs to know about the smart lock (the locker and charging
 * screens).
 */
public class SmartLockHelper {

    /**
     * True once either screen's switch has been set at all: by the user in settings, by the
     * charging alert, or by the remote force state. The smart lock has then had its offer, and the
     * report promotion, which would offer the same charging screens again, stays away.
     */
    public static boolean hasPromotedSmartLock() {
        Context context = AppContext2.getContext();
        return AppSettingsPrefs.isSmartChargingOpenedBefore(context) || AppSettingsPrefs.isSmartLockerOpenedBefore(context);
    }
}
