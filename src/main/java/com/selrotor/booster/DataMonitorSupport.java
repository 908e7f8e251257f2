package com.selrotor.booster;

import java.util.Calendar;

/**
 * The user's data plan for the data monitor: the monthly limit and the day of the month the
 * plan starts over. Setting it starts the mobile usage monitor and its limit check.
 */
public class DataMonitorSupport {
    private static final String PREFS_NAME = "optimizer_data_monitor";
    private static final String KEY_DATA_LIMIT = "DATA_LIMIT";
    private static final String KEY_CYCLE_DAY = "CYCLE_DAY";
    private static final String KEY_MONITOR_START_TIME = "MONITOR_START_TIME";

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContextHolder.getContext(), PREFS_NAME);
    }

    /** The monthly limit in bytes; 0 before a plan is set. */
    public static long getDataLimit() {
        return prefs().getLongInterProcess(KEY_DATA_LIMIT, 0L);
    }

    /** Day of the month (1 to 31) the plan starts over. */
    public static int getCycleDay() {
        return prefs().getIntInterProcess(KEY_CYCLE_DAY, 1);
    }

    /** When the first plan was set; 0 before. */
    public static long getMonitorStartTime() {
        return prefs().getLongInterProcess(KEY_MONITOR_START_TIME, 0L);
    }

    public static void setDataPlan(long limitBytes, int cycleDay) {
        InterProcessPreferences prefs = prefs();
        prefs.putLongInterProcess(KEY_DATA_LIMIT, limitBytes);
        prefs.putIntInterProcess(KEY_CYCLE_DAY, cycleDay);
        if (getMonitorStartTime() == 0L) {
            prefs.putLongInterProcess(KEY_MONITOR_START_TIME, System.currentTimeMillis());
        }
        MobileUsageManager.getInstance().startMobileMonitor();
        MobileUsageManager.getInstance().startThresholdMonitor(cycleDay, limitBytes);
    }

    /**
     * Midnight of the plan's day in this month, or in the last one while that day is still ahead;
     * a day past the month's end counts as its last day.
     */
    public static long getCycleStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int day = getCycleDay();
        calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
        }
        return calendar.getTimeInMillis();
    }
}
