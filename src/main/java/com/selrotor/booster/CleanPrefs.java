package com.selrotor.booster;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Junk clean state kept in the "optimizer_junk_clean" store: when the last clean ran and what it
 * freed, and the apps and app junk the user chose to keep. The junk reminders read it from the
 * :work process and the clean screens write it from the main one, so every access goes through the
 * preference provider.
 */
public class CleanPrefs {
    private static final String FILE_NAME = "optimizer_junk_clean";

    private static final String PREF_LAST_CLEAN_TIME = "PREF_KEY_LAST_CLEAN_TIME";
    private static final String PREF_LAST_JUNK_SIZE = "PREF_KEY_LAST_JUNK_SIZE";
    private static final String PREF_SCANNED = "PREF_KEY_JUNK_SCANNED";
    private static final String PREF_CLEANED = "PREF_KEY_JUNK_CLEANED";
    private static final String PREF_NEED_DONE_AD = "PREF_KEY_JUNK_NEED_DONE_AD";
    private static final String PREF_IGNORED_PACKAGES = "PREF_KEY_IGNORED_PACKAGES";
    private static final String PREF_IGNORED_JUNK = "PREF_KEY_IGNORED_APP_JUNK";

    // Ignore lists are stored as one string: entries split by new lines, package and path of an
    // app junk entry by a tab, neither of which occurs in package names or storage paths.
    private static final String ENTRY_SEPARATOR = "\n";
    private static final String FIELD_SEPARATOR = "\t";

    /**
     * The raw store, for the reminders' own display counters.
     */
    public static class PrefStore {

        private static InterProcessPreferences prefs() {
            return InterProcessPreferences.create(AppContextHolder.getContext(), FILE_NAME);
        }

        public static String getString(String key, String defValue) {
            return prefs().getStringInterProcess(key, defValue);
        }

        public static void putString(String key, String value) {
            prefs().putStringInterProcess(key, value);
        }

        public static long getLong(String key, long defValue) {
            return prefs().getLongInterProcess(key, defValue);
        }

        public static void putLong(String key, long value) {
            prefs().putLongInterProcess(key, value);
        }

        static void putBoolean(String key, boolean value) {
            prefs().putBooleanInterProcess(key, value);
        }
    }

    /**
     * 0 until the first clean.
     */
    public static long getLastCleanTime() {
        return PrefStore.getLong(PREF_LAST_CLEAN_TIME, 0L);
    }

    public static void updateLastCleanTime() {
        PrefStore.putLong(PREF_LAST_CLEAN_TIME, System.currentTimeMillis());
    }

    /**
     * Bytes the last clean freed.
     */
    public static void setLastJunkSize(long size) {
        PrefStore.putLong(PREF_LAST_JUNK_SIZE, size);
    }

    public static void setScanned(boolean scanned) {
        PrefStore.putBoolean(PREF_SCANNED, scanned);
    }

    public static void setCleaned(boolean cleaned) {
        PrefStore.putBoolean(PREF_CLEANED, cleaned);
    }

    public static void setNeedDoneAd(boolean needDoneAd) {
        PrefStore.putBoolean(PREF_NEED_DONE_AD, needDoneAd);
    }

    /**
     * Apps whose cache the user keeps; the scan leaves them out.
     */
    public static List<String> getIgnoredPackages() {
        return split(PrefStore.getString(PREF_IGNORED_PACKAGES, ""));
    }

    public static void addIgnoredPackage(String packageName) {
        List<String> packages = getIgnoredPackages();
        if (!packages.contains(packageName)) {
            packages.add(packageName);
            PrefStore.putString(PREF_IGNORED_PACKAGES, TextUtils.join(ENTRY_SEPARATOR, packages));
        }
    }

    /**
     * App junk folders the user keeps, as records of package and path.
     */
    public static List<JunkRecord> getIgnoredJunk() {
        List<JunkRecord> records = new ArrayList<>();
        for (String entry : split(PrefStore.getString(PREF_IGNORED_JUNK, ""))) {
            String[] fields = entry.split(FIELD_SEPARATOR, 2);
            if (fields.length == 2) {
                JunkRecord record = new JunkRecord(fields[0], null);
                record.setPath(fields[1]);
                records.add(record);
            }
        }
        return records;
    }

    public static void addIgnoredJunk(JunkRecord record) {
        List<String> entries = split(PrefStore.getString(PREF_IGNORED_JUNK, ""));
        String entry = record.getPackageName() + FIELD_SEPARATOR + record.getPath();
        if (!entries.contains(entry)) {
            entries.add(entry);
            PrefStore.putString(PREF_IGNORED_JUNK, TextUtils.join(ENTRY_SEPARATOR, entries));
        }
    }

    private static List<String> split(String joined) {
        List<String> entries = new ArrayList<>();
        if (!TextUtils.isEmpty(joined)) {
            entries.addAll(Arrays.asList(joined.split(ENTRY_SEPARATOR)));
        }
        return entries;
    }
}
