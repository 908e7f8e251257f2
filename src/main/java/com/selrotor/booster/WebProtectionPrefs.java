/*
 * Stores when the safe-site notice was last shown, in the optimizer_web_protection preferences, so
 * the hourly limit in WebProtectionManager outlasts the process.
 */
package com.selrotor.booster;

public class WebProtectionPrefs {
    static void saveLastShownTime() {
        PrefsStore.putLong("PREF_KEY_WEB_PROTECTION_SAFE_UI_LAST_SHOWN_TIME", System.currentTimeMillis());
    }

    static long getLastShownTime() {
        return PrefsStore.getLong("PREF_KEY_WEB_PROTECTION_SAFE_UI_LAST_SHOWN_TIME");
    }

    static class PrefsStore {
        private static void putLong(String key, long value) {
            InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_web_protection").putLong(key, value);
        }

        private static long getLong(String key) {
            // Reads 0 when nothing was saved, which WebProtectionManager treats as long expired.
            return InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_web_protection").getLong(key, 0L);
        }
    }
}
