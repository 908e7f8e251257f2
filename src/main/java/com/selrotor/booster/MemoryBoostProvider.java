package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The memory boost's state, kept in cross-process prefs so that the reminders of the :work process
 * see the boosts of the main process: the apps the user keeps from boosts, when and how much the
 * last real clean freed, how many real cleans ran, and whether the current session has cleaned.
 */
public class MemoryBoostProvider {
    private static final String PREFS_NAME = "optimizer_memory_boost";

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), PREFS_NAME);
    }

    /**
     * Packages the user keeps from every boost, stored comma separated.
     */
    public static List<String> getBoostIgnoreList(Context context) {
        String packages = InterProcessPreferences.create(context, PREFS_NAME).getStringInterProcess("PREF_KEY_BOOST_IGNORE_LIST", "");
        if (TextUtils.isEmpty(packages)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(packages.split(",")));
    }

    public static long getLastCleanedSize() {
        return prefs().getLongInterProcess("PREF_KEY_LAST_CLEANED_SIZE", 0L);
    }

    public static void setLastCleanedSize(long size) {
        prefs().putLongInterProcess("PREF_KEY_LAST_CLEANED_SIZE", size);
    }

    public static int getMemoryRealCleanCount() {
        return prefs().getIntInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_COUNT", 0);
    }

    public static void setMemoryRealCleanCount(int count) {
        prefs().putIntInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_COUNT", count);
    }

    public static long getMemoryRealCleanTime() {
        return prefs().getLongInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_TIME", 0L);
    }

    public static void setMemoryRealCleanTime() {
        prefs().putLongInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_TIME", System.currentTimeMillis());
    }

    /**
     * End of the last session in which a real clean ran; CleanExpireConfig counts its expiry from
     * here.
     */
    public static long getMemoryRealCleanSessionEndTime() {
        return prefs().getLongInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_SESSION_END_TIME", 0L);
    }

    public static void setMemoryRealCleanSessionEndTime() {
        prefs().putLongInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_SESSION_END_TIME", System.currentTimeMillis());
    }

    /**
     * Memory in use when the last scan started, the base of the freed-size estimate on Android 8+,
     * where other apps' memory cannot be read.
     */
    public static long getMemorySizeBeforeClean() {
        return prefs().getLongInterProcess("PREF_KEY_MEMORY_SIZE_BEFORE_CLEAN", 0L);
    }

    public static void setMemorySizeBeforeClean(long size) {
        prefs().putLongInterProcess("PREF_KEY_MEMORY_SIZE_BEFORE_CLEAN", size);
    }

    public static boolean isMemoryRealCleanInCurrentSession() {
        return prefs().getBooleanInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION", false);
    }

    public static void setMemoryRealCleanInCurrentSession(boolean cleaned) {
        prefs().putBooleanInterProcess("PREF_KEY_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION", cleaned);
    }

    /**
     * True while the memory counts as freshly cleaned in this session, so that the boost shows its
     * result at once instead of cleaning again.
     */
    public static boolean isMemoryCleanValidInCurrentSession() {
        return prefs().getBooleanInterProcess("PREF_KEY_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION", false);
    }

    public static void setMemoryCleanValidInCurrentSession(boolean valid) {
        prefs().putBooleanInterProcess("PREF_KEY_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION", valid);
    }
}
