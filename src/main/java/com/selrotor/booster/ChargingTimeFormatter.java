/*
 * Formats report times and durations. formatTimeRange joins two clock times and breaks the line if
 * either carries a date. formatDuration fills a localized template, then strips the day part when
 * the day count is zero. formatTime writes hour:minute and appends month.day when the day of the
 * month differs from today.
 */
package com.selrotor.booster;

import java.util.Calendar;

public class ChargingTimeFormatter {
    public static String formatTimeRange(long startTimeMillis, long endTimeMillis) {
        String start = formatTime(startTimeMillis);
        String end = formatTime(endTimeMillis);
        // Five characters fit only a bare clock time such as "14:30". A dated value like
        // "14:30(3.7)" forces the range onto two lines.
        if (start.length() <= 5 && end.length() <= 5) {
            return start + " - " + end;
        } else {
            return start + " -\n" + end;
        }
    }

    public static String formatDuration(long durationMillis) {
        long secs = durationMillis / 1000;
        long mins = secs / 60;
        long minute = mins % 60;
        long hours = mins / 60;
        long hour = hours % 24;
        long days = hours / 24;

        String day = String.valueOf(days);
        // Use the very uncommon numerical value as a placeholder in front of the day count.
        final String dayPlaceToken = "1000500000" + day;
        String template = AppContext2.getContext().getString(
                R.string.h3, dayPlaceToken, String.valueOf(hour), String.valueOf(minute));
        // With days 0 the day number and its unit text are cut out. Otherwise, or if no marker is
        // found, only the marker prefix is deleted, so 2 days turns "10005000002" back into "2".
        if (days == 0) {
            // Remove the day number and the text after it, up to the next number.
            for (int i = 0; i < template.length(); i++) {
                // Hour is below 24 and minute below 60, so neither can contain "1000". The first
                // match is the marker, unless the template's own text has those digits.
                if (template.startsWith("1000", i)) {
                    int j = i - 1;
                    // Walks back over any digits touching the marker, so they are cut with it.
                    while (j >= 0 && isDigit(template.charAt(j))) {
                        j--;
                    }
                    while (i < template.length() && isDigit(template.charAt(i))) {
                        i++;
                    }
                    // Skips the unit text after the day number, up to the next number. For
                    // "10005000000 days 3 hours 5 minutes" this leaves "3 hours 5 minutes".
                    while (i < template.length() && !isDigit(template.charAt(i))) {
                        i++;
                    }
                    j++;
                    return template.substring(0, j) + template.substring(i, template.length());
                }
            }
        }
        // If we fall down here, just convert the token back to the numerical value.
        return template.replace("1000500000", "");
    }

    private static String formatTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        timeBuilder.append(":");
        int minute = calendar.get(Calendar.MINUTE);
        // Minutes are zero-padded but the hour is not, so 9:05 gives "9:05".
        if (minute < 10) {
            timeBuilder.append("0");
        }
        timeBuilder.append(String.valueOf(minute));

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowDay = nowCalendar.get(Calendar.DATE);
        int day = calendar.get(Calendar.DATE);
        // Only the day-of-month field is compared.
        if (day != nowDay) {
            timeBuilder.append("(");
            timeBuilder.append(String.valueOf(calendar.get(Calendar.MONTH) + 1));
            timeBuilder.append(".");
            timeBuilder.append(String.valueOf(day));
            timeBuilder.append(")");
        }

        return timeBuilder.toString();
    }

    public static boolean isDigit(char ch) {
        return '0' <= ch && ch <= '9';
    }
}
