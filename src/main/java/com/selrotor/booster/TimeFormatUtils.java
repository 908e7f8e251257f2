/*
 * Turns milliseconds into a label: 45000 ms with limit 60 and step 5 gives "9s", and 90000 ms
 * gives "60+".
 */
package com.selrotor.booster;

public class TimeFormatUtils {
    public static String formatElapsedSeconds(long elapsedMillis, int limit, int decreaseStep) {
        int elapsedSeconds = (int) (elapsedMillis / 1000);
        if (elapsedSeconds <= limit) {
            return (elapsedSeconds / decreaseStep) + "s";
        }
        return limit + "+";
    }
}
