/*
 * Keeps rate-alert state in the "optimizer_rate_alert" inter-process preferences: a shown flag for
 * each feature, a global show count with a last-shown time, and user-rated flags.
 * shouldShowRateAlert combines these gates in order: ad config enabled, user has neither rated nor
 * jumped to Google Play, no showing yet today, and device country not excluded. Callers record
 * each showing with recordRateAlertShown, and that recorded time is what shuts the same-day gate.
 * Each method creates its own preferences handle on the same file.
 */
package com.selrotor.booster;

public class RateAlertPrefs {
    /**
     * Each feature has an is/set pair over its own key, and the setter only ever writes true, so
     * no method here clears a flag.
     */
    public static boolean isSecurityRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        return prefs.getBoolean("PREF_KEY_SECURITY_RATE_ALERT_SHOWED", false);

    }

    public static void setSecurityRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        prefs.putBoolean("PREF_KEY_SECURITY_RATE_ALERT_SHOWED", true);
    }

    public static boolean isBatteryRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        return prefs.getBoolean("PREF_KEY_BATTERY_SAVER_RATE_ALERT_SHOWED", false);
    }

    public static void setBatteryRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        prefs.putBoolean("PREF_KEY_BATTERY_SAVER_RATE_ALERT_SHOWED", true);
    }

    public static boolean isJunkRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        return prefs.getBoolean("PREF_KEY_JUNK_CLEAN_RATE_ALERT_SHOWED", false);
    }

    public static void setJunkRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        prefs.putBoolean("PREF_KEY_JUNK_CLEAN_RATE_ALERT_SHOWED", true);
    }

    public static boolean isMemoryRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        return prefs.getBoolean("PREF_KEY_MEMORY_BOOST_RATE_ALERT_SHOWED", false);
    }

    public static void setMemoryRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        prefs.putBoolean("PREF_KEY_MEMORY_BOOST_RATE_ALERT_SHOWED", true);
    }

    public static boolean isCpuRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        return prefs.getBoolean("PREF_KEY_CPU_COOLER_RATE_ALERT_SHOWED", false);
    }

    public static void setCpuRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        prefs.putBoolean("PREF_KEY_CPU_COOLER_RATE_ALERT_SHOWED", true);
    }

    /**
     * Stores the time first, then reads and writes back the count: a count of 0 becomes 1 on the
     * first showing, and the stored time makes shouldShowRateAlert return false for the rest of
     * that day.
     */
    public static void recordRateAlertShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        prefs.putLong("PREF_KEY_RATE_ALERT_SHOW_LAST_TIME", System.currentTimeMillis());
        int showTimes = prefs.getInt("PREF_KEY_RATE_ALERT_SHOW_TIMES", 0);
        prefs.putInt("PREF_KEY_RATE_ALERT_SHOW_TIMES", showTimes + 1);
    }

    public static int getRateAlertShowTimes() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        return prefs.getInt("PREF_KEY_RATE_ALERT_SHOW_TIMES", 0);
    }

    public static void setUserHaveRated() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        prefs.putBoolean("PREF_KEY_USER_HAVE_RATED", true);
    }


    /**
     * The ad-config check runs before any preference is read, so a disabled config returns false
     * whatever is stored.
     */
    public static boolean shouldShowRateAlert() {
        if (!AdConfigChecker.isEnabled()) {
            return false;
        }

        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_rate_alert");
        if (prefs.getBoolean("PREF_KEY_USER_HAVE_JUMP_TO_GOOGLE_PLAY", false)
                || prefs.getBoolean("PREF_KEY_USER_HAVE_RATED", false)) {
            return false;
        } else {
            // An alert that was never shown reads the default 0L as its last time.
            long last = prefs.getLong("PREF_KEY_RATE_ALERT_SHOW_LAST_TIME", 0L);
            return !TimeUtils.isSameDay(last) && !isRegionExcluded();
        }
    }

    public static boolean isRegionExcluded(){
        // Uses the country of the current configuration locale; an empty country matches neither
        // code, so it is not excluded.
        String country = AppContextHolder.getContext().getResources().getConfiguration().locale.getCountry();
        return (country.equalsIgnoreCase("IN") || country.equalsIgnoreCase("ID"));
    }
}
