/*
 * Saves and reads the time of the latest external content display, in milliseconds, kept in
 * inter-process preferences so that separate processes share one value.
 */
package com.selrotor.booster;

public class DisplayTimeStore {
    public static void saveLastDisplayTime() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_wifi_external_content");
        prefs.putLongInterProcess("PREF_KEY_LAST_DISPLAY_TIME", System.currentTimeMillis());
    }

    public static long getLastDisplayTime() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_wifi_external_content");
        // Returns 0 when no time has been saved yet.
        return prefs.getLongInterProcess("PREF_KEY_LAST_DISPLAY_TIME", 0L);
    }
}
