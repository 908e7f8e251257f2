package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Small helpers of the notification organizer: its access and on/off state, the guide rows, app
 * icons and badges, and the steps around the system's notification access screen (the hint tip,
 * and letting that screen through the app lock while the user is on it).
 */
public class NotificationUtils {

    private static Context context() {
        return AppContext2.getContext();
    }

    /** The system lets this app's NotificationListenerService read notifications. */
    public static boolean hasNotificationAccess() {
        return NotificationListenerChecker.isNotificationListenerEnabled(context());
    }

    public static boolean isAuthorized() {
        return hasNotificationAccess();
    }

    /** The organizer collects notifications: it has access and the user left it switched on. */
    public static boolean isOrganizerOn() {
        return hasNotificationAccess() && JunkDataRepository.isOrganizerEnabled();
    }

    /** The placeholder row that introduces the private tab. */
    public static boolean isSpecialNotification(NotificationInfo info) {
        return info != null && TextUtils.equals(info.tag, JunkDataRepository.GUIDE_PRIVATE);
    }

    /** The placeholder row that introduces the junk tab. */
    public static boolean isGuideItem(NotificationInfo info) {
        return info != null && TextUtils.equals(info.tag, JunkDataRepository.GUIDE_JUNK);
    }

    /** Null when the package is not installed. */
    public static Drawable getAppIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Badges show at most two digits, e.g. 120 shows "99+". */
    public static String formatBadgeCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** Tells the user that a junk notification of the given app went to the organizer. */
    public static void showToast(String packageName) {
        String label = AppNameProvider.getInstance().getAppName(packageName);
        if (TextUtils.isEmpty(label)) {
            label = packageName;
        }
        Toast.makeText(context(), context().getString(R.string.organizer_toast_junk_blocked, label), Toast.LENGTH_SHORT).show();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger3.error("NotificationUtils", "no notification access settings: " + e);
        }
    }

    /**
     * Opens the organizer's done-page screen with the values the done page was started with.
     */
    public static void showNotification(Activity activity, String moduleName, String origin, String toolbarTitle,
                                        CharSequence labelTitle, CharSequence labelSubtitle) {
        Intent intent = new Intent(activity, NotificationOrganizerGuideActivity2.class);
        intent.putExtra("EXTRA_KEY_MODULE_NAME", moduleName);
        intent.putExtra("EXTRA_KEY_ORIGIN", origin);
        intent.putExtra("EXTRA_KEY_TOOLBAR_TITLE", toolbarTitle);
        intent.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
        intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /** Shows the tip that points the user to this app in the notification access screen. */
    public static void showPermissionHint() {
        String hint = context().getString(R.string.zi, context().getString(R.string.app_name));
        NotificationManagerHelper.getInstance().showHintTip(context(), hint, 1002);
    }

    public static void createPermissionHintTip() {
        showPermissionHint();
    }

    public static void onListenerSettingsOpened() {
        showPermissionHint();
    }

    /** Access was granted: the tip has done its job. */
    public static void clearPendingAuthNotification() {
        NotificationManagerHelper.getInstance().dismissHintTip();
    }

    public static void clearAuthorizationState() {
        clearPendingAuthNotification();
    }

    public static void onListenerPermissionGranted(Context context) {
        clearPendingAuthNotification();
    }

    /** Lets the settings app through the app lock while the user grants access there. */
    public static void ignoreSystemSettings(String settingsPackage) {
        LockSettings.addTempUnlockPackage(settingsPackage);
    }

    public static void saveSettingsState(String settingsPackage) {
        ignoreSystemSettings(settingsPackage);
    }

    /** Ends ignoreSystemSettings. */
    public static void restoreSystemSettings(String settingsPackage) {
        LockSettings.removeTempUnlockPackage(settingsPackage);
    }

    public static void restoreSettingsState(String settingsPackage) {
        restoreSystemSettings(settingsPackage);
    }
}
