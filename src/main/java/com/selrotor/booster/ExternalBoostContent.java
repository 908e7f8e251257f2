package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reminder, a while after the user unlocks the device (work process), that running apps use too
 * much memory: an alert listing them (AppListAlertActivity) or a notification, whichever way the
 * external controller allows, offers the boost. It needs the boost notification switch, config
 * enabling it and no boost in the last 30 minutes.
 */
public class ExternalBoostContent implements UserPresentDelayedContent {
    private final ArrayList<HSAppMemory> apps = new ArrayList<>();
    private int way;

    @Override
    public String getContentKey() {
        return "BoostExternalUserPresentAppBoost";
    }

    @Override
    public void checkValidity(final DelayedValidityCallback callback) {
        way = ExternalControlUtils.fetchValidExternalWay();
        // The banner way (3) has no form for this content.
        if (way == -1 || way == 3 || !AppSettingsPrefs.getNotificationBoostSwitch(AppContext2.getContext())
                || !RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "ExternalContent", "Boost", "AppBoost", "Enable")
                || System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanTime() < 30 * 60 * 1000L) {
            callback.onResult(false);
            return;
        }
        AppMemoryManager.getInstance().getMemoryUsed(new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int progress, int total, HSAppMemory appMemory) {
            }

            @Override
            public void onSucceeded(List<HSAppMemory> appList, long totalUsedMemory) {
                apps.clear();
                apps.addAll(appList);
                callback.onResult(!apps.isEmpty());
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onResult(false);
            }
        });
    }

    @Override
    public void onUserPresent() {
        Context context = AppContext2.getContext();
        String pushName = "UserPresentDelayed_" + getContentKey();
        boolean alert = way == ExternalControlUtils.EXTERNAL_WAY_ALERT;
        if (alert) {
            ExternalAlert.sendAlert();
            context.startActivity(new Intent(context, AppListAlertActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putParcelableArrayListExtra("EXTRA_KEY_APP_INFO_LIST", new ArrayList<>(apps))
                    .putExtra("EXTRA_PLACEMENT_NAME", "UserPresentDelayed"));
        } else {
            ExternalNotification.sendNotification();
            ReminderNotification.post(803033, context.getString(R.string.oy, apps.size()), context.getString(R.string.aga),
                    ReminderNotification.homeIntent("EXTRA_VALUE_MEMORY", pushName));
        }
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", pushName,
                "Placement_Content_Controller", pushName + (alert ? "_Alert" : "_Notification"));
    }
}
