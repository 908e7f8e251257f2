/*
 * Persists two long values about charging at full level: an accumulated duration in milliseconds
 * and the time of the latest full charge. Neither value is cached; each call opens a fresh handle,
 * so AppContextHolder must already hold a context. Getters return 0 when a key is unset. A reset
 * also writes 0, so callers cannot tell a reset value from one never written.
 */
package com.selrotor.booster;

/**
 * Two long values kept in the "ChargingPrefs" preferences. Each call opens them through
 * InterProcessPreferences with the AppContextHolder context.
 */
public class ChargingPrefsStore {


    /**
     * The store name is public, so other code can open the same preferences.
     */
    public static final String PREFS_STORE_NAME = "ChargingPrefs";

    //the accumulate charging time in full energy level. Unit  is ms
    private static final String PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY =
            "PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY";

    //the latest time stamp of charging full energy
    private static final String PREFS_LATEST_TIME_OF_CHARGING_FULL = "PREFS_LATEST_TIME_OF_CHARGING_FULL";

    /**
     * Overwrites the stored total rather than adding to it, so callers must sum it themselves
     * before writing.
     */
    public static void setAccumulatedChargingMillis(long value){
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), PREFS_STORE_NAME)
                .putLong(PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY, value);
    }

    public static void resetAccumulatedChargingMillis(){
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), PREFS_STORE_NAME)
                .putLong(PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY, 0L);
    }

    /**
     * Returns 0 when nothing has been stored yet.
     */
    public static long getAccumulatedChargingMillis(){
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), PREFS_STORE_NAME)
                .getLong(PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY, 0L);
    }

    public static void setLatestFullChargeTime(long time){
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), PREFS_STORE_NAME)
                .putLong(PREFS_LATEST_TIME_OF_CHARGING_FULL, time);
    }

    /**
     * Returns 0 when no full charge has been recorded or after a reset.
     */
    public static long getLatestFullChargeTime(){
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), PREFS_STORE_NAME)
                .getLong(PREFS_LATEST_TIME_OF_CHARGING_FULL, 0L);
    }

    public static void resetLatestFullChargeTime(){
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), PREFS_STORE_NAME)
                .putLong(PREFS_LATEST_TIME_OF_CHARGING_FULL, 0L);
    }
}
