package com.selrotor.booster;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App lock settings: the pattern and PIN, the locked and disguised apps, the relock mode and the
 * switches of the lock pages. The values live in this provider, which runs in the :work process
 * next to AppLockController, so a change made on any screen reaches the controller at once (the
 * lock turns on with the first locked app, and Settings is let through while the user grants a
 * permission there). The static methods are the callers' entry; they all go through call().
 */
public class LockSettings extends ContentProvider {

    /** Pattern lock: the value of getLockType(). */
    public static final int LOCK_TYPE_PATTERN = 101;
    /** PIN lock: the value of getLockType(). */
    public static final int LOCK_TYPE_PIN = 102;

    private static final String PREFS_NAME = "optimizer_app_lock_settings";

    private static final String KEY_LOCKED_APPS = "PREF_KEY_LOCKED_APPS";
    private static final String KEY_DISGUISED_APPS = "PREF_KEY_DISGUISED_APPS";
    private static final String KEY_PATTERN = "PREF_KEY_PATTERN_PASSWORD";
    private static final String KEY_PIN = "PREF_KEY_PIN_PASSWORD";
    private static final String KEY_LOCK_TYPE = "PREF_KEY_LOCK_TYPE";
    private static final String KEY_RELOCK_MODE = "PREF_KEY_RELOCK_MODE";
    private static final String KEY_APP_LOCK_ENABLED = "PREF_KEY_APP_LOCK_ENABLED";
    private static final String KEY_PATH_HIDDEN = "PREF_KEY_PATTERN_PATH_HIDDEN";
    private static final String KEY_DISGUISE_ENABLED = "PREF_KEY_DISGUISE_ENABLED";
    private static final String KEY_INTRUDER_ENABLED = "PREF_KEY_INTRUDER_SELFIE_ENABLED";
    private static final String KEY_INTRUDER_ATTEMPTS = "PREF_KEY_INTRUDER_SELFIE_ATTEMPTS";
    private static final String KEY_FINGERPRINT_ENABLED = "PREF_KEY_FINGERPRINT_ENABLED";
    private static final String KEY_FIRST_UNLOCK = "PREF_KEY_FIRST_UNLOCK";
    private static final String KEY_SHOW_UNLOCK_TIP = "PREF_KEY_SHOW_UNLOCK_TIP";
    private static final String KEY_SHOW_PROTECTED_PAGE = "PREF_KEY_SHOW_PROTECTED_PAGE";
    private static final String KEY_MENU_BADGE_STATE = "PREF_KEY_MENU_BADGE_STATE";
    private static final String KEY_QUESTION = "PREF_KEY_SECURITY_QUESTION";
    private static final String KEY_ANSWER = "PREF_KEY_SECURITY_ANSWER";

    private static final String METHOD_GET = "METHOD_GET";
    private static final String METHOD_PUT = "METHOD_PUT";
    private static final String METHOD_LOCK_APP = "METHOD_LOCK_APP";
    private static final String METHOD_UNLOCK_APP = "METHOD_UNLOCK_APP";
    private static final String METHOD_SET_DISGUISED = "METHOD_SET_DISGUISED";
    private static final String METHOD_APP_LOCK_ENABLED = "METHOD_APP_LOCK_ENABLED";
    private static final String METHOD_NO_APP_LOCKED = "METHOD_NO_APP_LOCKED";
    private static final String METHOD_USAGE_ACCESS_MISSING = "METHOD_USAGE_ACCESS_MISSING";
    private static final String METHOD_USAGE_ACCESS_GRANTED = "METHOD_USAGE_ACCESS_GRANTED";
    private static final String METHOD_USAGE_ACCESS_REQUESTED = "METHOD_USAGE_ACCESS_REQUESTED";
    private static final String METHOD_EXEMPT = "METHOD_EXEMPT";
    private static final String METHOD_EXEMPT_ONCE = "METHOD_EXEMPT_ONCE";
    private static final String METHOD_END_EXEMPTION = "METHOD_END_EXEMPTION";
    private static final String METHOD_SET_RELOCK_MODE = "METHOD_SET_RELOCK_MODE";
    private static final String METHOD_SET_DISGUISE_ENABLED = "METHOD_SET_DISGUISE_ENABLED";

    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_VALUE = "EXTRA_VALUE";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    private static Uri contentUri;

    private static Uri getContentUri() {
        if (contentUri == null) {
            contentUri = Uri.parse("content://" + AppContext2.getContext().getPackageName() + ".app_lock");
        }
        return contentUri;
    }

    /**
     * Notified whenever the lock type (pattern or PIN) changes, so the theme reloads its assets.
     */
    public static Uri getLockStyleUri() {
        return Uri.withAppendedPath(getContentUri(), KEY_LOCK_TYPE);
    }

    // ---- Password ----

    /**
     * A pattern or PIN is stored: app lock has been set up.
     */
    public static boolean isLockEnabled() {
        return !TextUtils.isEmpty(getPatternPassword()) || !TextUtils.isEmpty(getPinPassword());
    }

    public static boolean isLockConfigured() {
        return isLockEnabled();
    }

    public static String getPatternPassword() {
        return getString(KEY_PATTERN, "");
    }

    public static String getPattern() {
        return getPatternPassword();
    }

    public static String getPinPassword() {
        return getString(KEY_PIN, "");
    }

    public static String getPin() {
        return getPinPassword();
    }

    /**
     * Stores a new pattern or PIN and makes its type the active one. The other kind is cleared, so
     * only the password the user chose last can unlock.
     */
    public static void setPassword(int lockType, String password) {
        if (lockType == LOCK_TYPE_PIN) {
            putString(KEY_PIN, password);
            putString(KEY_PATTERN, "");
        } else {
            putString(KEY_PATTERN, password);
            putString(KEY_PIN, "");
        }
        putInt(KEY_LOCK_TYPE, lockType);
    }

    /**
     * 101 for a pattern, 102 for a PIN.
     */
    public static int getLockType() {
        return getInt(KEY_LOCK_TYPE, LOCK_TYPE_PATTERN);
    }

    public static int getMode() {
        return getLockType();
    }

    public static int getLockStyle() {
        return getLockType();
    }

    /**
     * How a forgotten password is recovered: 1 through the security question, 0 when there is no
     * way to recover it.
     */
    public static int getLockMode() {
        return hasSecurityQuestion() ? 1 : 0;
    }

    public static boolean isForgetPasswordEnabled() {
        return hasSecurityQuestion();
    }

    // ---- Security question ----

    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(getSecurityQuestion()) && !TextUtils.isEmpty(getSecurityAnswer());
    }

    static String getSecurityQuestion() {
        return getString(KEY_QUESTION, "");
    }

    static String getSecurityAnswer() {
        return getString(KEY_ANSWER, "");
    }

    static void setSecurityQuestion(String question, String answer) {
        putString(KEY_QUESTION, question);
        putString(KEY_ANSWER, answer);
    }

    // ---- Locked apps ----

    public static void lockApp(String packageName) {
        callProvider(METHOD_LOCK_APP, packageName, null);
    }

    public static void unlockApp(String packageName) {
        callProvider(METHOD_UNLOCK_APP, packageName, null);
    }

    public static void removeLockedApp(String packageName) {
        unlockApp(packageName);
    }

    public static boolean isAppLocked(String packageName) {
        return !TextUtils.isEmpty(packageName) && getLockedApps().containsKey(packageName);
    }

    /**
     * Locked packages with the time each was locked, in locking order.
     */
    public static Map<String, Long> getLockedApps() {
        return parseLockedApps(getString(KEY_LOCKED_APPS, ""));
    }

    public static List<String> getLockedPackages() {
        return new ArrayList<>(getLockedApps().keySet());
    }

    public static int getLockedAppCount() {
        return getLockedApps().size();
    }

    // ---- The lock switch ----

    /**
     * App lock protects the locked apps: it turns on with the first locked app.
     */
    public static boolean isAppLockEnabled() {
        return getBoolean(KEY_APP_LOCK_ENABLED, false);
    }

    public static void onAppLockEnabled() {
        callProvider(METHOD_APP_LOCK_ENABLED, null, null);
    }

    public static void enableAppLock() {
        onAppLockEnabled();
    }

    public static void onNoAppLocked() {
        callProvider(METHOD_NO_APP_LOCKED, null, null);
    }

    /**
     * Apps are locked but usage access is still missing: the controller waits for the grant.
     */
    public static void onUsageAccessMissing() {
        callProvider(METHOD_USAGE_ACCESS_MISSING, null, null);
    }

    /**
     * Usage access is there: an enabled lock with locked apps that is not running yet starts.
     */
    public static void setUsageAccessGranted(boolean granted) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, granted);
        callProvider(METHOD_USAGE_ACCESS_GRANTED, null, extras);
    }

    public static void setAppLockActive(boolean active) {
        putBoolean(KEY_APP_LOCK_ENABLED, active);
    }

    /**
     * The user went to grant usage access from the lock list; the list reopens once it is granted.
     */
    public static void setUsageAccessRequested(boolean requested) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, requested);
        callProvider(METHOD_USAGE_ACCESS_REQUESTED, null, extras);
    }

    // ---- Packages let through for a while (the system Settings while a permission is granted) ----

    public static void addTempUnlockPackage(String packageName) {
        callProvider(METHOD_EXEMPT, packageName, null);
    }

    public static void removeTempUnlockPackage(String packageName) {
        callProvider(METHOD_END_EXEMPTION, packageName, null);
    }

    public static void lockPackage(String packageName) {
        addTempUnlockPackage(packageName);
    }

    public static void unlockPackage(String packageName) {
        removeTempUnlockPackage(packageName);
    }

    public static void pauseLockFor(String packageName) {
        addTempUnlockPackage(packageName);
    }

    public static void resumeLockFor(String packageName) {
        removeTempUnlockPackage(packageName);
    }

    public static void allowPackage(String packageName) {
        addTempUnlockPackage(packageName);
    }

    public static void disallowPackage(String packageName) {
        removeTempUnlockPackage(packageName);
    }

    public static void addTrustedPackage(String packageName) {
        addTempUnlockPackage(packageName);
    }

    public static void removeTrustedPackage(String packageName) {
        removeTempUnlockPackage(packageName);
    }

    public static void addLockedPackage(String packageName) {
        addTempUnlockPackage(packageName);
    }

    public static void prepareSettingsLaunch(String packageName) {
        addTempUnlockPackage(packageName);
    }

    public static void prepareUsageAccessLaunch(String packageName) {
        addTempUnlockPackage(packageName);
    }

    /**
     * Lets the package through the next time it comes to the front only.
     */
    public static void setTemporaryUnlockedPackage(String packageName) {
        callProvider(METHOD_EXEMPT_ONCE, packageName, null);
    }

    // ---- Relock ----

    /**
     * 0: lock every time the app is opened, 1: not again before the screen turns off, 2: not again
     * before the app is left.
     */
    public static int getRelockMode() {
        return getInt(KEY_RELOCK_MODE, 0);
    }

    public static void setRelockMode(int relockMode) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_VALUE, relockMode);
        callProvider(METHOD_SET_RELOCK_MODE, null, extras);
    }

    // ---- Disguise ----

    public static boolean isDisguiseEnabled() {
        return getBoolean(KEY_DISGUISE_ENABLED, false);
    }

    public static void setDisguiseEnabled(boolean enabled) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, enabled);
        callProvider(METHOD_SET_DISGUISE_ENABLED, null, extras);
    }

    /**
     * The lock controller covers locked apps with the fake crash screen once disguise is on.
     */
    public static boolean shouldEnableTracking() {
        return isDisguiseEnabled();
    }

    public static boolean isAppDisguised(String packageName) {
        return !TextUtils.isEmpty(packageName) && splitSet(getString(KEY_DISGUISED_APPS, "")).contains(packageName);
    }

    public static boolean isDisguiseEnabledFor(String packageName) {
        return isDisguiseEnabled() && isAppDisguised(packageName);
    }

    public static void addDisguisedApp(String packageName) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, true);
        callProvider(METHOD_SET_DISGUISED, packageName, extras);
    }

    public static void removeDisguisedApp(String packageName) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, false);
        callProvider(METHOD_SET_DISGUISED, packageName, extras);
    }

    // ---- Lock page switches ----

    public static boolean isPatternPathHidden() {
        return getBoolean(KEY_PATH_HIDDEN, false);
    }

    public static boolean shouldHidePath() {
        return isPatternPathHidden();
    }

    public static void setPatternPathHidden(boolean hidden) {
        putBoolean(KEY_PATH_HIDDEN, hidden);
    }

    public static boolean isIntruderSelfieEnabled() {
        return getBoolean(KEY_INTRUDER_ENABLED, false);
    }

    public static void setIntruderSelfieEnabled(boolean enabled) {
        putBoolean(KEY_INTRUDER_ENABLED, enabled);
    }

    /**
     * The wrong entry that takes the intruder photo; the second one unless set otherwise.
     */
    public static int getIntruderSelfieAttempts() {
        return getInt(KEY_INTRUDER_ATTEMPTS, 2);
    }

    static boolean isFingerprintEnabled() {
        return getBoolean(KEY_FINGERPRINT_ENABLED, false);
    }

    public static void setFingerprintEnabled(boolean enabled) {
        putBoolean(KEY_FINGERPRINT_ENABLED, enabled);
    }

    public static boolean isFirstUnlock() {
        return getBoolean(KEY_FIRST_UNLOCK, true);
    }

    public static void setFirstUnlock(boolean firstUnlock) {
        putBoolean(KEY_FIRST_UNLOCK, firstUnlock);
    }

    public static boolean shouldShowUnlockTip() {
        return getBoolean(KEY_SHOW_UNLOCK_TIP, true);
    }

    public static void setShowUnlockTip(boolean show) {
        putBoolean(KEY_SHOW_UNLOCK_TIP, show);
    }

    public static boolean shouldShowProtectedActivity() {
        return getBoolean(KEY_SHOW_PROTECTED_PAGE, false);
    }

    public static int getMenuBadgeState() {
        return getInt(KEY_MENU_BADGE_STATE, -1);
    }

    /**
     * Firmware that must also allow the app's pop-up windows before a lock page can show.
     */
    public static boolean isMSUPFirmware() {
        return !TextUtils.isEmpty(ProcessUtils.getSystemProperty("ro.miui.ui.version.name", ""));
    }

    // ---- Access to the provider ----

    private static Bundle callProvider(String method, String arg, Bundle extras) {
        return ProviderCaller.callWithRetry(AppContext2.getContext(), getContentUri(), method, arg,
                extras == null ? new Bundle() : extras);
    }

    private static Bundle get(String type, String key, Bundle defaults) {
        defaults.putString(EXTRA_TYPE, type);
        defaults.putString(EXTRA_KEY, key);
        return callProvider(METHOD_GET, null, defaults);
    }

    private static String getString(String key, String defValue) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_VALUE, defValue);
        Bundle result = get("String", key, extras);
        return result == null ? defValue : result.getString(EXTRA_VALUE, defValue);
    }

    private static int getInt(String key, int defValue) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_VALUE, defValue);
        Bundle result = get("Int", key, extras);
        return result == null ? defValue : result.getInt(EXTRA_VALUE, defValue);
    }

    private static boolean getBoolean(String key, boolean defValue) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, defValue);
        Bundle result = get("Boolean", key, extras);
        return result == null ? defValue : result.getBoolean(EXTRA_VALUE, defValue);
    }

    private static void putString(String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TYPE, "String");
        extras.putString(EXTRA_KEY, key);
        extras.putString(EXTRA_VALUE, value);
        callProvider(METHOD_PUT, null, extras);
    }

    private static void putInt(String key, int value) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TYPE, "Int");
        extras.putString(EXTRA_KEY, key);
        extras.putInt(EXTRA_VALUE, value);
        callProvider(METHOD_PUT, null, extras);
    }

    private static void putBoolean(String key, boolean value) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TYPE, "Boolean");
        extras.putString(EXTRA_KEY, key);
        extras.putBoolean(EXTRA_VALUE, value);
        callProvider(METHOD_PUT, null, extras);
    }

    // "pkg=time;pkg=time", in locking order.
    private static Map<String, Long> parseLockedApps(String value) {
        Map<String, Long> apps = new LinkedHashMap<>();
        for (String entry : value.split(";")) {
            int separator = entry.lastIndexOf('=');
            if (separator > 0) {
                try {
                    apps.put(entry.substring(0, separator), Long.parseLong(entry.substring(separator + 1)));
                } catch (NumberFormatException ignored) {
                    // A damaged entry is dropped rather than locking a wrong package name.
                }
            }
        }
        return apps;
    }

    private static String joinLockedApps(Map<String, Long> apps) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Long> entry : apps.entrySet()) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    private static Set<String> splitSet(String value) {
        Set<String> set = new LinkedHashSet<>(Arrays.asList(value.split(";")));
        set.remove("");
        return set;
    }

    // ---- The provider side, in the :work process ----

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Stored values change under the provider's lock; the controller is told afterwards, outside
     * it, because the controller reads these settings back while it starts.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        SharedPreferences prefs = prefs();
        switch (method) {
            case METHOD_GET:
                readValue(prefs, extras, result);
                break;
            case METHOD_PUT:
                synchronized (this) {
                    writeValue(prefs, extras);
                }
                break;
            case METHOD_LOCK_APP:
                synchronized (this) {
                    Map<String, Long> apps = parseLockedApps(prefs.getString(KEY_LOCKED_APPS, ""));
                    if (!TextUtils.isEmpty(arg) && !apps.containsKey(arg)) {
                        apps.put(arg, System.currentTimeMillis());
                        prefs.edit().putString(KEY_LOCKED_APPS, joinLockedApps(apps)).commit();
                    }
                }
                break;
            case METHOD_UNLOCK_APP:
                synchronized (this) {
                    Map<String, Long> apps = parseLockedApps(prefs.getString(KEY_LOCKED_APPS, ""));
                    if (apps.remove(arg) != null) {
                        prefs.edit().putString(KEY_LOCKED_APPS, joinLockedApps(apps)).commit();
                    }
                }
                break;
            case METHOD_SET_DISGUISED:
                synchronized (this) {
                    Set<String> apps = splitSet(prefs.getString(KEY_DISGUISED_APPS, ""));
                    if (extras.getBoolean(EXTRA_VALUE)) {
                        apps.add(arg);
                    } else {
                        apps.remove(arg);
                    }
                    prefs.edit().putString(KEY_DISGUISED_APPS, TextUtils.join(";", apps)).commit();
                }
                break;
            case METHOD_APP_LOCK_ENABLED:
                prefs.edit().putBoolean(KEY_APP_LOCK_ENABLED, true).commit();
                AppLockController.getInstance().monitorUsageAccessPermission();
                if (!PermissionHelper.isUsageAccessMissing()) {
                    AppLockController.getInstance().turnOnAppLock();
                }
                break;
            case METHOD_NO_APP_LOCKED:
                prefs.edit().putBoolean(KEY_APP_LOCK_ENABLED, false).commit();
                AppLockController.getInstance().turnOffAppLock();
                break;
            case METHOD_USAGE_ACCESS_MISSING:
                prefs.edit().putBoolean(KEY_APP_LOCK_ENABLED, true).commit();
                AppLockController.getInstance().monitorUsageAccessPermission();
                break;
            case METHOD_USAGE_ACCESS_GRANTED:
                // Access granted while nothing listened for it: the lock starts now.
                if (extras.getBoolean(EXTRA_VALUE) && prefs.getBoolean(KEY_APP_LOCK_ENABLED, false)
                        && !parseLockedApps(prefs.getString(KEY_LOCKED_APPS, "")).isEmpty()) {
                    AppLockController.getInstance().turnOnAppLock();
                }
                break;
            case METHOD_USAGE_ACCESS_REQUESTED:
                AppLockController.getInstance().setSuppressPrompt(extras.getBoolean(EXTRA_VALUE));
                break;
            case METHOD_EXEMPT:
                AppLockController.getInstance().addIgnoredPackage(arg);
                UnlockExemptions.getInstance().add(arg);
                break;
            case METHOD_END_EXEMPTION:
                AppLockController.getInstance().removeIgnoredPackage(arg);
                UnlockExemptions.getInstance().remove(arg);
                break;
            case METHOD_EXEMPT_ONCE:
                AppLockController.getInstance().setOnceIgnoredPackage(arg);
                break;
            case METHOD_SET_RELOCK_MODE:
                prefs.edit().putInt(KEY_RELOCK_MODE, extras.getInt(EXTRA_VALUE)).commit();
                AppLockController.getInstance().setLockMode(extras.getInt(EXTRA_VALUE));
                break;
            case METHOD_SET_DISGUISE_ENABLED:
                prefs.edit().putBoolean(KEY_DISGUISE_ENABLED, extras.getBoolean(EXTRA_VALUE)).commit();
                if (extras.getBoolean(EXTRA_VALUE) && AppLockController.getInstance().isInited()) {
                    AppLockController.getInstance().enableTracking();
                }
                break;
            default:
                break;
        }
        return result;
    }

    private static void readValue(SharedPreferences prefs, Bundle extras, Bundle result) {
        String key = extras.getString(EXTRA_KEY);
        switch (extras.getString(EXTRA_TYPE, "")) {
            case "String":
                result.putString(EXTRA_VALUE, prefs.getString(key, extras.getString(EXTRA_VALUE)));
                break;
            case "Int":
                result.putInt(EXTRA_VALUE, prefs.getInt(key, extras.getInt(EXTRA_VALUE)));
                break;
            case "Boolean":
                result.putBoolean(EXTRA_VALUE, prefs.getBoolean(key, extras.getBoolean(EXTRA_VALUE)));
                break;
            default:
                break;
        }
    }

    private void writeValue(SharedPreferences prefs, Bundle extras) {
        String key = extras.getString(EXTRA_KEY);
        SharedPreferences.Editor editor = prefs.edit();
        switch (extras.getString(EXTRA_TYPE, "")) {
            case "String":
                editor.putString(key, extras.getString(EXTRA_VALUE));
                break;
            case "Int":
                editor.putInt(key, extras.getInt(EXTRA_VALUE));
                break;
            case "Boolean":
                editor.putBoolean(key, extras.getBoolean(EXTRA_VALUE));
                break;
            default:
                return;
        }
        editor.commit();
        getContext().getContentResolver().notifyChange(Uri.withAppendedPath(getContentUri(), key), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
