package com.selrotor.booster;

import android.database.ContentObserver;

/**
 * The smart dock's two switches, the dock notification and the popup on unlock, kept where both
 * processes read them.
 */
public class SmartDockPrefs {

    private static final String PREFS = "optimizer_smart_dock";
    private static final String KEY_NOTIFICATION_ENABLED = "PREF_KEY_NOTIFICATION_ENABLED";
    private static final String KEY_POPUP_ENABLED = "PREF_KEY_POPUP_ENABLED";

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), PREFS);
    }

    /** On until the user switches it off. */
    public static boolean isNotificationEnabled() {
        return prefs().getBooleanInterProcess(KEY_NOTIFICATION_ENABLED, true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        prefs().putBooleanInterProcess(KEY_NOTIFICATION_ENABLED, enabled);
    }

    /** Hears every change of the notification switch, from either process. */
    public static void registerNotificationObserver(ContentObserver observer) {
        InterProcessPreferences.registerObserver(observer, PREFS, KEY_NOTIFICATION_ENABLED);
    }

    /** On until the user switches it off. */
    public static boolean isPopupEnabled() {
        return prefs().getBooleanInterProcess(KEY_POPUP_ENABLED, true);
    }

    public static void setPopupEnabled(boolean enabled) {
        prefs().putBooleanInterProcess(KEY_POPUP_ENABLED, enabled);
    }
}
