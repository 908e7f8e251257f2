/*
 * Stores two smart locker settings in the PREF_FILE_SMART_LOCKER inter-process preference file: an
 * auto-wake flag, and a daily wake window. The window is kept as a string of four integers joined
 * by "&%&". WakeScreenDuration parses that string, writes it back through toString, and answers
 * whether a moment lies inside the window. A missing or empty stored value falls back to 7:00 to
 * 23:00.
 */
package com.selrotor.booster;

import android.text.TextUtils;

import java.util.Date;

public class SmartDockPrefs2 {
    private static final String PREF_FILE_SMART_LOCKER = "PREF_FILE_SMART_LOCKER";
    private static final String PREF_KEY_AUTO_WAKE_SCREEN_IS_OPEN = "PREF_KEY_AUTO_WAKE_SCREEN_IS_OPEN";
    private static final String PREF_KEY_WAKE_SCREEN_DURATION = "PREF_KEY_WAKE_SCREEN_DURATION";
    private static final String WAKE_SCREEN_DURATION_SEPARATOR = "&%&";

    public static void setAutoWakeScreenEnabled(boolean isEnable) {
        InterProcessPreferences.create(AppContext2.getContext(), PREF_FILE_SMART_LOCKER)
                .putBoolean(PREF_KEY_AUTO_WAKE_SCREEN_IS_OPEN, isEnable);
    }

    public static boolean isAutoWakeScreenEnabled() {
        // Returns false until a value has been stored.
        return InterProcessPreferences.create(AppContext2.getContext(), PREF_FILE_SMART_LOCKER)
                .getBoolean(PREF_KEY_AUTO_WAKE_SCREEN_IS_OPEN, false);
    }

    public static void saveWakeScreenDuration(WakeScreenDuration duration) {
        InterProcessPreferences.create(AppContext2.getContext(), PREF_FILE_SMART_LOCKER)
                .putString(PREF_KEY_WAKE_SCREEN_DURATION, duration.toString());
    }

    public static WakeScreenDuration getWakeScreenDuration() {
        String duration = InterProcessPreferences.create(AppContext2.getContext(), PREF_FILE_SMART_LOCKER)
                .getString(PREF_KEY_WAKE_SCREEN_DURATION, null);
        // A null or empty value gives the default window instead of being parsed.
        return TextUtils.isEmpty(duration) ? new WakeScreenDuration() : new WakeScreenDuration(duration);
    }

    public static class WakeScreenDuration {
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;

        public WakeScreenDuration() {
            // The default window runs from 7:00 to 23:00 and goes through the same parsing path as
            // stored strings.
            this("7" + WAKE_SCREEN_DURATION_SEPARATOR + "00" + WAKE_SCREEN_DURATION_SEPARATOR + "23" + WAKE_SCREEN_DURATION_SEPARATOR + "00");
        }

        public WakeScreenDuration(int startHour, int startMinute, int endHour, int endMinute) {
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
        }

        public WakeScreenDuration(String durationString) {
            // The string needs at least four fields. With fewer, indexing throws
            // ArrayIndexOutOfBoundsException. A field that is not a number throws
            // NumberFormatException. For example, "7&%&30&%&22&%&0" gives 7:30 to 22:00.
            String[] strings = durationString.split(WAKE_SCREEN_DURATION_SEPARATOR);
            startHour = Integer.valueOf(strings[0]);
            startMinute = Integer.valueOf(strings[1]);
            endHour = Integer.valueOf(strings[2]);
            endMinute = Integer.valueOf(strings[3]);
        }

        /**
         * Uses the hour and minute of the given time in the default time zone, and both bounds are
         * inclusive. For a 7:00 to 23:00 window: 12:00 gives true, 6:59 gives false, and 23:30
         * gives false because the minute passes the end minute. If the start hour is after the end
         * hour, or both share an hour with the start minute after the end minute, no check runs
         * and the result is true.
         */
        public boolean isInWakeWindow(long millis) {
            boolean shouldWake = true;
            Date date = new Date(millis);
            int currentHour = date.getHours();
            int currentMinute = date.getMinutes();

            if (startHour <= endHour) {
                if (startHour == endHour) {
                    if (startMinute <= endMinute) {
                        if (currentHour != startHour
                                || currentMinute < startMinute
                                || currentMinute > endMinute) {
                            shouldWake = false;
                        }
                    }
                } else {
                    if (currentHour < startHour || currentHour > endHour) {
                        shouldWake = false;
                    } else {
                        if (currentHour == startHour) {
                            if (currentMinute < startMinute) {
                                shouldWake = false;
                            }
                        } else if (currentHour == endHour) {
                            if (currentMinute > endMinute) {
                                shouldWake = false;
                            }
                        }

                    }
                }

            }
            return shouldWake;
        }

        @Override
        public String toString() {
            // Minutes are written without leading zeros, so the default becomes "7&%&0&%&23&%&0".
            // That string parses back to the same four values.
            return startHour
                    + WAKE_SCREEN_DURATION_SEPARATOR
                    + startMinute
                    + WAKE_SCREEN_DURATION_SEPARATOR
                    + endHour
                    + WAKE_SCREEN_DURATION_SEPARATOR
                    + endMinute;
        }
    }
}
