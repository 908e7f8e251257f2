/*
 * Date helpers that count calendar days against the end of today in the default time zone. They
 * also turn a timestamp into a relative label: a time of day, a yesterday string, a weekday name
 * or a numeric date. formatRelativeDate chooses the label from daysSince, which measures back from
 * today's 23:59:59.
 */
package com.selrotor.booster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String formatTime(long timestamp) {
        // Builds a new formatter on each call, giving 12-hour time with an AM/PM marker in the
        // default locale.
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(timestamp);
    }

    public static long daysSince(long start) {
        Date today = endOfDay(new Date());
        // Integer division by 86,400,000 ms truncates. Example: a start of 10:00 yesterday is
        // about 38 hours before today's 23:59:59, giving 1; a start of 10:00 today is about 14
        // hours before, giving 0.
        return (today.getTime() - start) / (1000 * 60 * 60 * 24);
    }

    public static long daysAgoMillis(int daysAgo) {
        // Example: daysAgo 1 gives yesterday at 23:59:59 as epoch millis; daysAgo 0 gives the end
        // of today.
        return endOfDay(addToDate(Calendar.DAY_OF_YEAR, -1 * daysAgo, new Date())).getTime();
    }

    public static Date addToDate(int field, int shift, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries into larger fields, so shifting DAY_OF_YEAR back across January 1
        // also lowers the year.
        cal.add(field, shift);
        return cal.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar endOfDay = Calendar.getInstance();
        today.setTime(date);
        // Only year, month, day, hour, minute and second are set. The millisecond field keeps the
        // value from getInstance, which is the current millisecond.
        endOfDay.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return endOfDay.getTime();
    }

    /**
     * Return:
     *  in the future -> return an empty string
     *  today -> return the time
     *  yesterday -> return the string for yesterday
     *  2 to 7 days ago -> return the name of day
     *  more than 7 days ago -> return the date
     */
    public static String formatRelativeDate(long timestamp) {
        String relativeDateTimeString = "";
        final long diff = daysSince(timestamp);
        if (diff < 0) {
            // error
            relativeDateTimeString = "";
        } else if ((diff) == 0) {
            // today
            relativeDateTimeString = formatTime(timestamp);
        } else if (diff == 1) {
            relativeDateTimeString = AppContext2.getAppContext().getString(R.string.yp);
        } else if (diff > 1 && diff <= 7) {
            // return the name of day
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            // Day names come from string resources through the app context, so they follow the
            // app's resource language.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                // Monday
                relativeDateTimeString = AppContext2.getAppContext().getString(R.string.yj);
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                // Tuesday
                relativeDateTimeString = AppContext2.getAppContext().getString(R.string.yn);
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                // Wednesday
                relativeDateTimeString = AppContext2.getAppContext().getString(R.string.yo);
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                // Thursday
                relativeDateTimeString = AppContext2.getAppContext().getString(R.string.ym);
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                // Friday
                relativeDateTimeString = AppContext2.getAppContext().getString(R.string.yi);
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                // Saturday
                relativeDateTimeString = AppContext2.getAppContext().getString(R.string.yk);
            } else {
                // Sunday
                relativeDateTimeString = AppContext2.getAppContext().getString(R.string.yl);
            }
        } else {
            // return the date
            relativeDateTimeString = new SimpleDateFormat("MM/dd/yyyy").format(timestamp);
        }

        return relativeDateTimeString;
    }
}
