package com.selrotor.booster;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The security module's stored state: switches, what the last scan found, the ignore list and
 * the counts of resolved issues. It lives in one preferences file that every process reads and
 * writes through PreferenceProvider, since the install-time check runs in the work process.
 */
public class SecurityProvider {
    private static final String PREFS_NAME = "optimizer_security";

    private static final String KEY_IGNORE_LIST = "IGNORE_LIST";
    private static final String KEY_MALICIOUS_APPS = "MALICIOUS_APPS";
    private static final String KEY_AUTO_UPDATE_VIRUS_DATABASE = "AUTO_UPDATE_VIRUS_DATABASE";
    private static final String KEY_BROWSER_HISTORY_COUNT = "BROWSER_HISTORY_COUNT";
    private static final String KEY_HUGE_VIRUS_ENGINE = "HUGE_VIRUS_ENGINE";
    private static final String KEY_LAST_SCAN_TIME = "LAST_SCAN_TIME";
    private static final String KEY_LAST_SCAN_VIRUS_DB_VERSION = "LAST_SCAN_VIRUS_DB_VERSION";
    private static final String KEY_REAL_TIME_PROTECTION = "REAL_TIME_PROTECTION";
    private static final String KEY_RISK_FILE_COUNT = "RISK_FILE_COUNT";
    private static final String KEY_SECURITY_ISSUE_COUNT = "SECURITY_ISSUE_COUNT";
    private static final String KEY_FIXED_ISSUE_COUNT = "FIXED_ISSUE_COUNT";
    private static final String KEY_SCANNED = "SCANNED";
    private static final String KEY_SCANNED_APP_COUNT = "SCANNED_APP_COUNT";
    private static final String KEY_APP_LOCK_RECOMMENDED = "APP_LOCK_RECOMMENDED";
    private static final String KEY_VIRUS_SCAN_SESSION = "VIRUS_SCAN_SESSION";
    private static final String KEY_CLEAN_COUNT = "CLEAN_COUNT";
    private static final String KEY_EVER_RESOLVED_ALL = "EVER_RESOLVED_ALL";
    private static final String KEY_RISK_ISSUES_RESOLVED = "RISK_ISSUES_RESOLVED";
    private static final String KEY_VIRUS_RESOLVED = "VIRUS_RESOLVED";
    private static final String KEY_SUGGESTION_ISSUES_RESOLVED = "SUGGESTION_ISSUES_RESOLVED";
    private static final String KEY_SCHEDULED_SCAN_DAYS = "SCHEDULED_SCAN_DAYS";

    private static InterProcessPreferences prefs(Context context) {
        return InterProcessPreferences.create(context, PREFS_NAME);
    }

    // ---- Ignore list: apps the user chose to keep although they were flagged ----

    public static List<String> getIgnoreList(Context context) {
        return getList(context, KEY_IGNORE_LIST);
    }

    public static void addAppToIgnoreList(Context context, String packageName) {
        addToList(context, KEY_IGNORE_LIST, packageName);
    }

    public static void removeAppFromIgnoreList(Context context, String packageName) {
        removeFromList(context, KEY_IGNORE_LIST, packageName);
    }

    // ---- Malicious apps: found by the last scan or at install time ----

    public static void addMaliciousApp(Context context, String packageName) {
        addToList(context, KEY_MALICIOUS_APPS, packageName);
    }

    public static void removeMaliciousApp(Context context, String packageName) {
        removeFromList(context, KEY_MALICIOUS_APPS, packageName);
    }

    public static void clearMaliciousApps(Context context) {
        prefs(context).putStringInterProcess(KEY_MALICIOUS_APPS, "");
    }

    public static int getMaliciousAppCount(Context context) {
        return getList(context, KEY_MALICIOUS_APPS).size();
    }

    // ---- Switches ----

    /** Checks of newly installed apps; on until the user turns it off. */
    public static boolean getRealTimeProtectionSwitch(Context context) {
        return prefs(context).getBooleanInterProcess(KEY_REAL_TIME_PROTECTION, true);
    }

    public static void setRealTimeProtectionSwitch(Context context, boolean on) {
        prefs(context).putBooleanInterProcess(KEY_REAL_TIME_PROTECTION, on);
    }

    public static boolean getAutoUpdateVirusDatabase(Context context) {
        return prefs(context).getBooleanInterProcess(KEY_AUTO_UPDATE_VIRUS_DATABASE, true);
    }

    public static void setAutoUpdateVirusDatabase(Context context, boolean on) {
        prefs(context).putBooleanInterProcess(KEY_AUTO_UPDATE_VIRUS_DATABASE, on);
    }

    /** The large (AVT) virus database, which also watches new APK files on the storage. */
    public static boolean getHugeVirusEngine(Context context) {
        return prefs(context).getBooleanInterProcess(KEY_HUGE_VIRUS_ENGINE, false);
    }

    public static void setHugeVirusEngine(Context context, boolean on) {
        prefs(context).putBooleanInterProcess(KEY_HUGE_VIRUS_ENGINE, on);
    }

    /** The observer hears every change of the large-database switch, from any process. */
    public static void registerHugeVirusEngineObserver(ContentObserver observer) {
        InterProcessPreferences.registerObserver(observer, PREFS_NAME, KEY_HUGE_VIRUS_ENGINE);
    }

    /** Days between background scans; 0 when they are off. */
    public static int getScheduledScanDays(Context context) {
        return prefs(context).getIntInterProcess(KEY_SCHEDULED_SCAN_DAYS, 0);
    }

    public static void setScheduledScanDays(Context context, int days) {
        prefs(context).putIntInterProcess(KEY_SCHEDULED_SCAN_DAYS, days);
    }

    /** Set once the app lock was recommended on the result page; it is not offered again. */
    public static void setAppLockAlreadyRecommend(Context context, boolean recommended) {
        prefs(context).putBooleanInterProcess(KEY_APP_LOCK_RECOMMENDED, recommended);
    }

    public static boolean isAppLockRecommendIgnored(Context context) {
        return prefs(context).getBooleanInterProcess(KEY_APP_LOCK_RECOMMENDED, false);
    }

    // ---- What the last scan found ----

    public static boolean hasScanned(Context context) {
        return prefs(context).getBooleanInterProcess(KEY_SCANNED, false);
    }

    public static void setScanned(Context context, boolean scanned) {
        prefs(context).putBooleanInterProcess(KEY_SCANNED, scanned);
    }

    public static long getLastScanTime(Context context) {
        return prefs(context).getLongInterProcess(KEY_LAST_SCAN_TIME, 0L);
    }

    public static void setLastScanTime(Context context, long timeMillis) {
        prefs(context).putLongInterProcess(KEY_LAST_SCAN_TIME, timeMillis);
    }

    public static long getLastScanVirusDbVersion(Context context) {
        return prefs(context).getLongInterProcess(KEY_LAST_SCAN_VIRUS_DB_VERSION, 0L);
    }

    public static void setLastScanVirusDbVersion(Context context, long version) {
        prefs(context).putLongInterProcess(KEY_LAST_SCAN_VIRUS_DB_VERSION, version);
    }

    /** Privacy issues the last scan found. */
    public static int getSecurityIssueCount(Context context) {
        return prefs(context).getIntInterProcess(KEY_SECURITY_ISSUE_COUNT, 0);
    }

    public static void setSecurityIssueCount(Context context, int count) {
        prefs(context).putIntInterProcess(KEY_SECURITY_ISSUE_COUNT, count);
    }

    public static void setFixedIssueCount(Context context, int count) {
        prefs(context).putIntInterProcess(KEY_FIXED_ISSUE_COUNT, count);
    }

    /** Risky files a file scan found. */
    public static int getRiskFileCount(Context context) {
        return prefs(context).getIntInterProcess(KEY_RISK_FILE_COUNT, 0);
    }

    public static void setScannedAppCount(Context context, int count) {
        prefs(context).putIntInterProcess(KEY_SCANNED_APP_COUNT, count);
    }

    /** -1 when the last check could not read the history. */
    public static int getBrowserHistoryCount(Context context) {
        return prefs(context).getIntInterProcess(KEY_BROWSER_HISTORY_COUNT, 0);
    }

    public static void setBrowserHistoryCount(Context context, int count) {
        prefs(context).putIntInterProcess(KEY_BROWSER_HISTORY_COUNT, count);
    }

    /** Records that the virus scan got through in this session of the app. */
    public static void setVirusScanSucceeded(Context context, boolean succeeded) {
        prefs(context).putIntInterProcess(KEY_VIRUS_SCAN_SESSION, succeeded ? SessionStats.getSessionId() : -1);
    }

    public static boolean getHasScannedAppInSession(Context context) {
        return prefs(context).getIntInterProcess(KEY_VIRUS_SCAN_SESSION, -1) == SessionStats.getSessionId();
    }

    // ---- Issues the user resolved on the result page ----

    public static int getRiskIssuesBeScannedCount(Context context) {
        return prefs(context).getIntInterProcess(KEY_RISK_ISSUES_RESOLVED, 0);
    }

    public static int getVirusBeScannedCount(Context context) {
        return prefs(context).getIntInterProcess(KEY_VIRUS_RESOLVED, 0);
    }

    public static int getSuggestionIssuesBeScannedCount(Context context) {
        return prefs(context).getIntInterProcess(KEY_SUGGESTION_ISSUES_RESOLVED, 0);
    }

    /**
     * Counts one resolved issue of the result page's sections: 1 a malicious app, 2 a privacy
     * risk, 3 a suggestion.
     */
    public static void addResolvedIssue(Context context, int issueType) {
        String key;
        switch (issueType) {
            case 1:
                key = KEY_VIRUS_RESOLVED;
                break;
            case 2:
                key = KEY_RISK_ISSUES_RESOLVED;
                break;
            default:
                key = KEY_SUGGESTION_ISSUES_RESOLVED;
                break;
        }
        InterProcessPreferences prefs = prefs(context);
        prefs.putIntInterProcess(key, prefs.getIntInterProcess(key, 0) + 1);
    }

    /** How many times the user went through all the issues of a result page. */
    public static int getCleanCount() {
        return prefs(AppContextHolder.getContext()).getIntInterProcess(KEY_CLEAN_COUNT, 0);
    }

    public static boolean getHasEverResolvedAll(Context context) {
        return prefs(context).getBooleanInterProcess(KEY_EVER_RESOLVED_ALL, false);
    }

    /** A result page was gone through; allResolved when no issue was left. */
    public static void recordClean(Context context, boolean allResolved) {
        InterProcessPreferences prefs = prefs(context);
        prefs.putIntInterProcess(KEY_CLEAN_COUNT, prefs.getIntInterProcess(KEY_CLEAN_COUNT, 0) + 1);
        if (allResolved) {
            prefs.putBooleanInterProcess(KEY_EVER_RESOLVED_ALL, true);
        }
    }

    // Package lists are stored joined by commas, which no package name contains.

    private static List<String> getList(Context context, String key) {
        String joined = prefs(context).getStringInterProcess(key, "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(joined)) {
            list.addAll(Arrays.asList(joined.split(",")));
        }
        return list;
    }

    private static void addToList(Context context, String key, String packageName) {
        List<String> list = getList(context, key);
        if (!TextUtils.isEmpty(packageName) && !list.contains(packageName)) {
            list.add(packageName);
            prefs(context).putStringInterProcess(key, TextUtils.join(",", list));
        }
    }

    private static void removeFromList(Context context, String key, String packageName) {
        List<String> list = getList(context, key);
        if (list.remove(packageName)) {
            prefs(context).putStringInterProcess(key, TextUtils.join(",", list));
        }
    }
}
