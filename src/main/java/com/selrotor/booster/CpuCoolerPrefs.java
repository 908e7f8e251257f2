package com.selrotor.booster;

/**
 * The CPU cooler's state, in cross-process prefs so that the reminders of the :work process see
 * the coolings of the main process: whether the user has cooled, when the last cooling ended, and
 * how many cooling rounds have run.
 */
public class CpuCoolerPrefs {
    private static final String PREFS_NAME = "optimizer_cpu_cooler";

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), PREFS_NAME);
    }

    /**
     * Set when the user starts a cooling; the rate alert waits for one.
     */
    public static void setCooled(boolean cooled) {
        prefs().putBooleanInterProcess("PREF_KEY_COOLED", cooled);
    }

    public static boolean isCoolAllowed() {
        return prefs().getBooleanInterProcess("PREF_KEY_COOLED", false);
    }

    /**
     * Marks that the apps of the round were scanned and stopped; reset() ends the round.
     */
    public static void setCpuScanned(boolean scanned) {
        prefs().putBooleanInterProcess("PREF_KEY_SCANNED", scanned);
    }

    public static long getLastCoolTime() {
        return prefs().getLongInterProcess("PREF_KEY_LAST_COOL_TIME", 0L);
    }

    public static void setLastCoolTime(long time) {
        prefs().putLongInterProcess("PREF_KEY_LAST_COOL_TIME", time);
    }

    /**
     * When the user last left the result page.
     */
    public static void setLastStopTime(long time) {
        prefs().putLongInterProcess("PREF_KEY_LAST_STOP_TIME", time);
    }

    public static int getCoolCount() {
        return prefs().getIntInterProcess("PREF_KEY_COOL_COUNT", 0);
    }

    /**
     * Ends a cooling round: a round whose apps were stopped is counted, and the next round starts
     * unscanned.
     */
    public static void reset() {
        InterProcessPreferences prefs = prefs();
        if (prefs.getBooleanInterProcess("PREF_KEY_SCANNED", false)) {
            prefs.putIntInterProcess("PREF_KEY_COOL_COUNT", prefs.getIntInterProcess("PREF_KEY_COOL_COUNT", 0) + 1);
        }
        prefs.putBooleanInterProcess("PREF_KEY_SCANNED", false);
    }
}
