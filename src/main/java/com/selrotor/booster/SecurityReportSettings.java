/*
 * Reads and writes the security report notification switch in a preference store shared across
 * processes; a switch that was never set reads as enabled.
 */
package com.selrotor.booster;

public class SecurityReportSettings {

    public static void setNotificationEnabled(boolean enable){
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_security_report")
                .putBooleanInterProcess("PREF_KEY_SETTING_NOTIFICATION_SWITCH", enable);
    }

    public static boolean isNotificationEnabled() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_security_report")
                .getBooleanInterProcess("PREF_KEY_SETTING_NOTIFICATION_SWITCH", true);
    }
}
