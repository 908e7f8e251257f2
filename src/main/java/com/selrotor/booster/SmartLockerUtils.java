/*
 * Keeps smart-locker state in one inter-process preference group: an upgrade flag, a forced on/off
 * state taken from remote config, pendant display counters and times, and the day of the last
 * wallpaper change. Each call opens the group by name and reads or writes a single key, so the
 * values are shared across processes. updateForceState is the only method that also changes the
 * locker switch, and it keeps the upgrade flag in step with the forced state.
 */
package com.selrotor.booster;

import android.text.TextUtils;

public class SmartLockerUtils {

    private static final String MODULE_NAME = "optimizer_smart_locker_upgrade";

    private static final String PREF_KEY_IS_UPGRADED_FROM_OLD_SMART_LOCKER = "PREF_KEY_IS_UPGRADED_FROM_OLD_SMART_LOCKER";
    private static final String PREF_KEY_SMART_LOCKER_FORCE_STATE = "PREF_KEY_SMART_LOCKER_FORCE_STATE";

    private static final String PREF_KEY_UPDATE_PENDANT_TOTAL_SHOWN_COUNT = "PREF_KEY_UPDATE_PENDANT_TOTAL_SHOWN_COUNT";
    private static final String PREF_KEY_LAST_PENDANT_SHOWN_TIME_IN_MINUTES = "PREF_KEY_LAST_PENDANT_SHOWN_TIME_IN_MINUTES";
    private static final String PREF_KEY_UPDATE_PENDANT_TODAY_SHOWN_COUNT = "PREF_KEY_UPDATE_PENDANT_TODAY_SHOWN_COUNT";
    private static final String PREF_KEY_LAST_WALLPAPER_CHANGED_DAY = "PREF_KEY_LAST_WALLPAPER_CHANGED_DAY";

    /**
     * Clears the flag only when the ads switch is on; otherwise the stored value is left as it is.
     */
    public static void resetUpgradeFlag() {
        if (AdsSwitch.isEnabled()) {
            InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).putBoolean(PREF_KEY_IS_UPGRADED_FROM_OLD_SMART_LOCKER, false);
        }
    }

    /**
     * Defaults to true when the flag has never been written.
     */
    public static boolean isUpgradedFromOldLocker() {
        return InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).getBoolean(PREF_KEY_IS_UPGRADED_FROM_OLD_SMART_LOCKER, true);
    }

    /**
     * Returns true only when the remote value is open or close and differs from the stored one.
     * Example: with nothing stored and a remote value of open, it stores open, turns the switch
     * on, sets the upgrade flag to true and returns true; a second call with open returns false.
     * Empty or other remote values change nothing.
     */
    public static boolean updateForceState() {
        boolean isSmartLockCloud = false;
        String state = RemoteConfig.getString("", new String[]{"Application", "Modules", "SmartLock", "ForceSmartLockerState"});
        Logger3.d("SmartLockerUtils", "updateForceState(), force state = " + state);
        if (!TextUtils.isEmpty(state)) {
            switch (state) {
                case "open":
                case "close":
                    if (!InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).getString(PREF_KEY_SMART_LOCKER_FORCE_STATE, "").equals(state)) {
                        InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).putString(PREF_KEY_SMART_LOCKER_FORCE_STATE, state);
                        AppSettingsPrefs.setSmartLockerSwitch(AppContext2.getContext(), "open".equals(state));
                        InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).putBoolean(PREF_KEY_IS_UPGRADED_FROM_OLD_SMART_LOCKER, "open".equals(state));
                        isSmartLockCloud = true;
                    }
                    break;
            }
        }
        return isSmartLockCloud;
    }

    /**
     * False when no state was stored or when the stored state is close.
     */
    public static boolean isForceOpen() {
        return "open".equals(InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).getString(PREF_KEY_SMART_LOCKER_FORCE_STATE, ""));
    }

    /**
     * Reads the count, adds one and writes it back, starting from 0 when unset.
     */
    public static void incrementPendantTotalShown() {
        int currentCount = getPendantTotalShown();
        currentCount++;
        InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).putInt(PREF_KEY_UPDATE_PENDANT_TOTAL_SHOWN_COUNT, currentCount);
    }

    public static int getPendantTotalShown() {
        return InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).getInt(PREF_KEY_UPDATE_PENDANT_TOTAL_SHOWN_COUNT, 0);
    }

    public static void recordPendantShownTime() {
        // Whole minutes since the epoch; 1,700,000,000,000 ms stores 28,333,333.
        long minutes = System.currentTimeMillis() / 1000 / 60;
        InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).putLong(PREF_KEY_LAST_PENDANT_SHOWN_TIME_IN_MINUTES, minutes);
    }

    /**
     * A result of 0 means no time has been recorded.
     */
    public static long getLastPendantShownTime() {
        return InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).getLong(PREF_KEY_LAST_PENDANT_SHOWN_TIME_IN_MINUTES, 0L);
    }

    /**
     * Reads the count, adds one and writes it back; nothing in this class resets it.
     */
    public static void incrementPendantTodayShown() {
        int currentCount = getPendantTodayShown();
        currentCount++;
        InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).putInt(PREF_KEY_UPDATE_PENDANT_TODAY_SHOWN_COUNT, currentCount);
    }

    public static int getPendantTodayShown() {
        return InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).getInt(PREF_KEY_UPDATE_PENDANT_TODAY_SHOWN_COUNT, 0);
    }

    public static void recordWallpaperChangedDay() {
        // Whole UTC days since the epoch; 1,700,000,000,000 ms stores 19675.
        long days = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).putLong(PREF_KEY_LAST_WALLPAPER_CHANGED_DAY, days);
    }

    /**
     * A result of 0 means no change day has been recorded.
     */
    public static long getLastWallpaperChangedDay() {
        return InterProcessPreferences.create(AppContext2.getContext(), MODULE_NAME).getLong(PREF_KEY_LAST_WALLPAPER_CHANGED_DAY, 0L);
    }
}
