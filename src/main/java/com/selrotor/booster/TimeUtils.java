package com.selrotor.booster;

import java.util.Calendar;

/**
 * Day arithmetic of the reminders' caps and of other daily checks, in the device's time zone.
 */
public class TimeUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isToday(long timeMillis) {
        return isSameDay(System.currentTimeMillis(), timeMillis);
    }

    /** True when the time falls on today's calendar date. */
    public static boolean isSameDay(long timeMillis) {
        return isToday(timeMillis);
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** True when the two times are less than 24 hours apart. */
    public static boolean isWithinOneDay(long first, long second) {
        return Math.abs(first - second) < DAY_MILLIS;
    }

    /** Whole days since the time, 0 for a time in the future. */
    public static int getDaysSince(long timeMillis) {
        return (int) Math.max(0, (System.currentTimeMillis() - timeMillis) / DAY_MILLIS);
    }

    /** True when a day or more has passed since the time. */
    public static boolean isExpired(long timeMillis) {
        return System.currentTimeMillis() - timeMillis >= DAY_MILLIS;
    }
}
