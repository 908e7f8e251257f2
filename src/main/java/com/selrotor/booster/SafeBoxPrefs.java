package com.selrotor.booster;

/**
 * Counters of the two safe box pushes: media changes not yet announced ("chances"), pushes shown
 * today, pushes in a row without a click, and when each push was last sent.
 */
public class SafeBoxPrefs {

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box");
    }

    public static int getOneDayImmediatePushChanceCount() {
        return prefs().getInt("PREF_KEY_IMMEDIATE_PUSH_CHANCE_COUNT", 0);
    }

    public static void setOneDayImmediatePushChanceCount(int count) {
        prefs().putInt("PREF_KEY_IMMEDIATE_PUSH_CHANCE_COUNT", count);
    }

    public static int getSafeBoxTimingPushChanceCount() {
        return prefs().getInt("PREF_KEY_TIMING_PUSH_CHANCE_COUNT", 0);
    }

    public static void setSafeBoxTimingPushChanceCount(int count) {
        prefs().putInt("PREF_KEY_TIMING_PUSH_CHANCE_COUNT", count);
    }

    public static int getSafeBoxImmediatePushShownCount() {
        return prefs().getInt("PREF_KEY_IMMEDIATE_PUSH_SHOWN_COUNT", 0);
    }

    public static void setSafeBoxImmediatePushShownCount(int count) {
        prefs().putInt("PREF_KEY_IMMEDIATE_PUSH_SHOWN_COUNT", count);
    }

    public static int getSafeBoxTimingPushCount() {
        return prefs().getInt("PREF_KEY_TIMING_PUSH_SHOWN_COUNT", 0);
    }

    public static void setSafeBoxTimingPushCount(int count) {
        prefs().putInt("PREF_KEY_TIMING_PUSH_SHOWN_COUNT", count);
    }

    public static int getUnclickedImmediatePushSendCount() {
        return prefs().getInt("PREF_KEY_IMMEDIATE_PUSH_UNCLICKED_COUNT", 0);
    }

    public static void setUnclickedImmediatePushSendCount(int count) {
        prefs().putInt("PREF_KEY_IMMEDIATE_PUSH_UNCLICKED_COUNT", count);
    }

    public static int getUnclickedTimingPushSendCount() {
        return prefs().getInt("PREF_KEY_TIMING_PUSH_UNCLICKED_COUNT", 0);
    }

    public static void setUnclickedTimingPushSendCount(int count) {
        prefs().putInt("PREF_KEY_TIMING_PUSH_UNCLICKED_COUNT", count);
    }

    public static long getImmediatelyPushedLastPushTime() {
        return prefs().getLong("PREF_KEY_IMMEDIATE_PUSH_LAST_TIME", 0);
    }

    /**
     * Records now as the time of the last immediate push.
     */
    public static void setImmediatelyPushedLastPushTime() {
        prefs().putLong("PREF_KEY_IMMEDIATE_PUSH_LAST_TIME", System.currentTimeMillis());
    }

    public static long getTimingPushLastSendTime() {
        return prefs().getLong("PREF_KEY_TIMING_PUSH_LAST_TIME", 0);
    }

    /**
     * Records now as the time of the last evening push.
     */
    public static void setTimingPushLastSendTime() {
        prefs().putLong("PREF_KEY_TIMING_PUSH_LAST_TIME", System.currentTimeMillis());
    }
}
