/*
 * Formats epoch milliseconds as text and compares two instants by calendar day. Three shared
 * static formatters are used: a local-zone date-time pattern, a local-zone yyyyMMdd day key, and
 * the same date-time pattern pinned to UTC by the static initializer. isSameDay formats both times
 * with the day key and compares the resulting strings.
 */
package com.selrotor.booster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Same pattern as dateTimeFormat; only the static block below makes it differ, by setting the
     * UTC zone.
     */
    private static final SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Epoch millis are already zone-free, so this is the current instant unshifted, equal to
     * System.currentTimeMillis() in any time zone.
     */
    public static long getUtcTimeMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatDateTime(long timeMillis) {
        // Zero or negative input yields an empty string, e.g. formatDateTime(0) returns "" instead
        // of the 1970 epoch date.
        return timeMillis <= 0 ? "" : dateTimeFormat.format(new Date(timeMillis));
    }

    /**
     * The current instant rendered in UTC, whatever the device's zone.
     */
    public static String getUtcNow() {
        return utcDateTimeFormat.format(new Date());
    }

    /**
     * Day boundaries follow the device's default zone, so two instants an hour apart on either
     * side of local midnight are different days. Both arguments are unboxed, so a null throws a
     * NullPointerException.
     */
    public static boolean isSameDay(Long oldTime, Long newTime) {
        DebugLogger.log("isTwoMillisOneDay", "old date = " + dayFormat.format(new Date(oldTime)), "new date =" + dayFormat.format(new Date(newTime)), "是否 equal=" + dayFormat.format(new Date(oldTime)).equals(dayFormat.format(new Date(newTime))));

        if (dayFormat.format(new Date(oldTime)).equals(dayFormat.format(new Date(newTime)))) {
            return true;
        }

        return false;
    }
}
