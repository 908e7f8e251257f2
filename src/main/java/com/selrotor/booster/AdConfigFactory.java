/*
 * Static helpers that turn stored scan results and settings from SecurityProvider, LockSettings
 * and PermissionHelper into a security level, issue counts and per-issue checks, and that act on
 * the clipboard, browser history and app lock. getSecurityLevel yields one of the codes 100, 20,
 * 10 or 0, and getSecurityColor maps that same code to a background colour. Per-issue "never show"
 * flags live in one preferences store, keyed by the issue tag plus a suffix; shouldShowIssue reads
 * them and setIssueNeverShow writes them. recordScanTime writes together the last scan time, the
 * scanned flag and the virus database version that getSecurityLevel later compares.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AdConfigFactory {

    /**
     * Creates the preferences object for the store named "optimizer_security_util" on every call;
     * nothing is cached in this class.
     */
    public static InterProcessPreferences getPreferences() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_security_util");
    }

    /**
     * Issue tags; shouldShowIssue and setIssueNeverShow append "_NEVER_SHOW" to these to form the
     * preference key for each issue.
     */
    public static final String SECURITY_ISSUE_TYPE_APP_LOCK_RECOMMEND = "SECURITY_ISSUE_TYPE_APP_LOCK_RECOMMEND";
    public static final String SECURITY_ISSUE_TYPE_APP_LOCK_UNAUTHORIZED = "SECURITY_ISSUE_TYPE_APP_LOCK_UNAUTHORIZED";
    public static final String SECURITY_ISSUE_TYPE_REAL_TIME_PROTECTION = "SECURITY_ISSUE_TYPE_REAL_TIME_PROTECTION";
    public static final String SECURITY_ISSUE_TYPE_BROWSING_HISTORY = "SECURITY_ISSUE_TYPE_BROWSING_HISTORY";
    public static final String SECURITY_ISSUE_TYPE_CLIPBOARD = "SECURITY_ISSUE_TYPE_CLIPBOARD";

    /**
     * Checks run in order and the first match wins: 100 when no scan was ever recorded, 20 when
     * any malicious app or security issue is stored, then 10 when the last scan is older than
     * three days. Past that, a virus database version equal to the one at the last scan gives 0,
     * and a changed version gives 10 only once the scan is over one day old. Example: no issues,
     * scan 30 hours ago, database updated since gives 10; the same with an unchanged database
     * gives 0.
     */
    public static int getSecurityLevel() {
        if (!SecurityProvider.hasScanned(AppContext2.getContext())) {
            return 100;
        } else if (SecurityProvider.getMaliciousAppCount(AppContext2.getContext()) + SecurityProvider.getSecurityIssueCount(AppContext2.getContext()) > 0) {
            return 20;
        } else {
            if (System.currentTimeMillis() - SecurityProvider.getLastScanTime(AppContext2.getContext()) > DateUtils.DAY_IN_MILLIS * 3) {
                // 3 days
                return 10;
            } else if (VirusDbAutoUpdate.getVirusDbVersion() == SecurityProvider.getLastScanVirusDbVersion(AppContext2.getContext())) {
                return 0;
            } else if (System.currentTimeMillis() - SecurityProvider.getLastScanTime(AppContext2.getContext()) > DateUtils.DAY_IN_MILLIS) {
                return 10;
            }
            return 0;
        }
    }

    /**
     * Unlike getSecurityLevel, this total also includes risk files.
     */
    public static int getTotalIssueCount() {
        return SecurityProvider.getRiskFileCount(AppContext2.getContext()) + SecurityProvider.getMaliciousAppCount(AppContext2.getContext()) + SecurityProvider.getSecurityIssueCount(AppContext2.getContext());
    }

    /**
     * True when either branch holds: app lock is off, its recommendation was not ignored and the
     * recommend issue is not hidden; or at least one app is locked while usage access is missing
     * and the unauthorized issue is not hidden. Each branch matches shouldRecommendAppLock or
     * isAppLockUnauthorized, gated by its own never-show flag.
     */
    public static boolean hasAppLockIssue() {
        return (!LockSettings.isAppLockEnabled()
                && !SecurityProvider.isAppLockRecommendIgnored(AppContext2.getContext())
                && shouldShowIssue(SECURITY_ISSUE_TYPE_APP_LOCK_RECOMMEND))
                || (LockSettings.getLockedAppCount() > 0 && PermissionHelper.isUsageAccessMissing() && shouldShowIssue(SECURITY_ISSUE_TYPE_APP_LOCK_UNAUTHORIZED));
    }

    /**
     * Writes the three values getSecurityLevel reads, so just after a call the level is 20 if
     * issues are stored and 0 otherwise.
     */
    public static void recordScanTime(long timeMillis) {
        SecurityProvider.setLastScanTime(AppContext2.getContext(), timeMillis);
        SecurityProvider.setScanned(AppContext2.getContext(), true);
        SecurityProvider.setLastScanVirusDbVersion(AppContext2.getContext(), VirusDbAutoUpdate.getVirusDbVersion());
    }

    public static boolean shouldShowIssue(String tag) {
        // The default of false means an issue whose flag was never set is shown.
        return !getPreferences().getBoolean(tag + "_NEVER_SHOW", false);
    }

    public static void setIssueNeverShow(String tag) {
        getPreferences().putBoolean(tag + "_NEVER_SHOW", true);
    }

    /**
     * Levels 20 and 100 share one colour; 0 and any other value fall through to the theme colour.
     */
    public static int getSecurityColor(int securityLevel, Context context) {
        switch (securityLevel) {
            case 10:
                return context.getResources().getColor(R.color.l6);
            case 20:
                return context.getResources().getColor(R.color.l5);
            case 100:
                return context.getResources().getColor(R.color.l5);
            default:
                return ThemeUtils.getThemeColor();
        }
    }

    /**
     * A NameNotFoundException leaves applicationInfo null, so a missing package returns false
     * instead of throwing.
     */
    public static boolean isAppExist(String pkgName) {
        ApplicationInfo applicationInfo = null;
        try {
            PackageManager pm = AppContext2.getContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        boolean isExist = applicationInfo != null;
        Logger3.d("SECURITY_UTILS", "isAppExist(), packageName = " + pkgName + ", isExist = " + isExist);
        return isExist;
    }

    public static boolean shouldRecommendAppLock() {
        return !LockSettings.isAppLockEnabled() && !SecurityProvider.isAppLockRecommendIgnored(AppContext2.getContext());
    }

    /**
     * The smaller of the account list size and the maximum, for example 5 accounts with a maximum
     * of 3 gives 3.
     */
    public static int getRecommendLockCount() {
        int currentAccount = GoogleAccountHelper.getList().size();
        int maxLimit = GoogleAccountHelper.getMaxCount();
        return currentAccount < maxLimit ? currentAccount : maxLimit;
    }

    public static boolean isAppLockUnauthorized() {
        return LockSettings.getLockedAppCount() > 0 && PermissionHelper.isUsageAccessMissing();
    }

    /**
     * Differs from isAppLockUnauthorized: it needs app lock enabled and usage access present, and
     * ignores how many apps are locked.
     */
    public static boolean isAppLockWorking() {
        return LockSettings.isAppLockEnabled() && !PermissionHelper.isUsageAccessMissing();
    }

    public static boolean isRealTimeProtectionEnabled() {
        return SecurityProvider.getRealTimeProtectionSwitch(AppContext2.getContext());
    }

    public static void setRealTimeProtectionEnabled(boolean enable) {
        SecurityProvider.setRealTimeProtectionSwitch(AppContext2.getContext(), enable);
    }

    /**
     * The clipboard counts as non-empty only when the first item of the primary clip has non-empty
     * text; a clip whose first item has no text stays empty. Any exception from the clipboard
     * service is logged and leaves the result true.
     */
    public static boolean isClipboardEmpty() {
        boolean empty = true;
        ClipboardManager clipboardManager = (ClipboardManager) AppContext2.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            try {
                if (clipboardManager.hasPrimaryClip()) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0 && !TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
                        empty = false;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return empty;
    }

    public static void clearClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) AppContext2.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with a plain-text clip whose label and text are null, so
        // isClipboardEmpty afterwards reports true.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, null));
    }

    /**
     * Returns -1 when no count is available: API level 23 (M) or above, Chrome not installed, a
     * null cursor or a query exception. Otherwise returns the number of rows in Chrome's bookmarks
     * provider with bookmark=0.
     */
    public static int getBrowserHistoryCount() {
        int browserHistoryCount = -1;
        Logger3.d("SECURITY_UTILS", "checkToGetChromeBrowserHistoryCount(), start");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isAppExist("com.android.chrome")) {
                Cursor cursor = null;
                Uri uri = Uri.parse("content://com.android.chrome.browser/bookmarks");
                try {
                    Logger3.d("SECURITY_UTILS", "checkToGetChromeBrowserHistoryCount(), start query");
                    cursor = AppContext2.getContext().getContentResolver().query(uri, null, "bookmark=0", null, null);
                    if (cursor != null) {
                        browserHistoryCount = cursor.getCount();
                    } else {
                        Logger3.d("SECURITY_UTILS", "checkToGetChromeBrowserHistoryCount(), invalid, cursor is null");
                        return browserHistoryCount;
                    }
                } catch(Exception e) {
                    Logger3.d("SECURITY_UTILS", "checkToGetChromeBrowserHistoryCount(), exception "+ e.getMessage());
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // The finally block also runs on the early null-cursor return and after an
                    // exception, so any opened cursor is closed on every path.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Logger3.d("SECURITY_UTILS", "checkToGetChromeBrowserHistoryCount(), end, count = " + browserHistoryCount);
            } else {
                Logger3.d("SECURITY_UTILS", "checkToGetChromeBrowserHistoryCount(), invalid, chrome not exist");
            }
        } else {
            Logger3.d("SECURITY_UTILS", "checkToGetChromeBrowserHistoryCount(), invalid, >= 6.0");
        }
        return browserHistoryCount;
    }

    /**
     * Uses the same conditions and selection as getBrowserHistoryCount and returns the provider's
     * delete count, or -1 when it is skipped or the delete throws.
     */
    public static int clearBrowserHistory() {
        int deletedCount = -1;
        Logger3.d("SECURITY_UTILS", "clearChromeBrowserHistory(), start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return deletedCount;
        }
        if (isAppExist("com.android.chrome")) {
            Uri uri = Uri.parse("content://com.android.chrome.browser/bookmarks");
            try {
                deletedCount = AppContext2.getContext().getContentResolver().delete(uri, "bookmark=0", null);
                if (deletedCount > 0) {
                    Logger3.d("SECURITY_UTILS", "clearChromeBrowserHistory(), clear true");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return deletedCount;
    }

    public static void openAppLock(Context context) {
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK fails,
        // so other contexts are ignored here.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, AppLockEntranceActivity.class);
            intent.putExtra("INTENT_EXTRA_ENTRANCE", "ENTRANCE_VALUE_SECURITY_ISSUE_LIST");
            context.startActivity(intent);
        }
    }

    public static void enableAppLock() {
        LockSettings.enableAppLock();
    }

    /**
     * Opens the usage-access settings, then posts a hint notification with id 1001 whose text is
     * built from the app name.
     */
    public static void requestAppLockPermission(BoosterBaseActivity activity) {
        PermissionHelper.openUsageAccessSettings(activity);
        String appName = AppContext2.getContext().getString(R.string.a12, AppContext2.getContext().getString(R.string.app_name));
        NotificationManagerHelper.getInstance().showHintTip(AppContext2.getContext(), appName, 1001);
    }

    /**
     * virusType 1 selects the host name "ScanFile"; every other value selects "Security".
     */
    public static void showDonePromote(int virusType, Activity activity) {
        String hostName;
        switch (virusType) {
            case 1:
                hostName = "ScanFile";
                break;

            default:
                hostName = "Security";
                break;
        }

        PromoteUtil.startPromoteActivity(activity, hostName, activity.getString(R.string.a_x), activity.getString(R.string.a9q), activity.getString(R.string.a9n));
    }
}
