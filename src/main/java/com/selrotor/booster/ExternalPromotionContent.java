package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Reminder, a while after the user unlocks the device (work process), promoting App Lock: it names
 * an installed app with private content (social, photo, video) that is not locked yet and offers
 * to lock it, as an alert (ExternalAppLockAlertActivity) or a notification, whichever way the
 * external controller allows. Config must enable it.
 */
public class ExternalPromotionContent implements UserPresentDelayedContent {
    private String packageName;
    private int way;

    @Override
    public String getContentKey() {
        return "AppLockExternal";
    }

    @Override
    public void checkValidity(DelayedValidityCallback callback) {
        way = ExternalControlUtils.fetchValidExternalWay();
        if (way == -1 || way == 3
                || !RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "ExternalContent", "AppLock", "Enable")) {
            callback.onResult(false);
            return;
        }
        List<String> apps = GoogleAccountHelper.getRecommendedPackages();
        packageName = apps.isEmpty() ? null : apps.get(0);
        callback.onResult(packageName != null);
    }

    @Override
    public void onUserPresent() {
        show(packageName, "UserPresentDelayed", way == ExternalControlUtils.EXTERNAL_WAY_ALERT);
    }

    /** Offers App Lock for the package under the placement's name, as an alert or a notification. */
    static void show(String packageName, String placementName, boolean asAlert) {
        Context context = AppContext2.getContext();
        String label = AppNameProvider.getInstance().getAppName(packageName);
        String desc = context.getString(R.string.app_lock_alert_desc);
        String pushName = placementName + "_AppLockExternal";
        if (asAlert) {
            ExternalAlert.sendAlert();
            context.startActivity(new Intent(context, ExternalAppLockAlertActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("INTENT_EXTRA_APP_LABEL", label)
                    .putExtra("INTENT_EXTRA_APP_PACKAGE_NAME", packageName)
                    .putExtra("INTENT_EXTRA_APP_DESC", desc)
                    .putExtra("INTENT_EXTRA_PLACEMENT_NAME", placementName));
        } else {
            ExternalNotification.sendNotification();
            ReminderNotification.post(803034, context.getString(R.string.oz, label), desc,
                    ReminderNotification.homeIntent("EXTRA_VALUE_APP_LOCK", pushName)
                            .putExtra("EXTRA_PACKAGE_NAME", packageName)
                            .putExtra("EXTRA_APP_LABEL", label));
        }
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", pushName,
                "Placement_Content_Controller", pushName + (asAlert ? "_Alert" : "_Notification"));
    }
}
