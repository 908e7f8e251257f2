/*
 * Decides whether a memory-boost prompt may appear when the user is present, then shows it as a
 * notification or as an alert activity. checkValidity runs a chain of gates: the settings switch,
 * the delivery way, the time since the last real clean, the remote enable flag, the hourly
 * interval and the daily count. It ends with an app memory scan and reports true only when usage
 * reaches the configured megabyte trigger. It stores the chosen way, the summed bytes and the next
 * display count in fields, so onUserPresent must follow a true result. Each display writes its
 * time and count to cross-process preferences, which the next check reads back.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

public class ExternalMemoryContent implements UserPresentDelayedContent {

    /**
     * Set by checkValidity from the external control setting. A value of 1 selects a notification
     * and 2 selects an alert; any other value makes onUserPresent show nothing.
     */
    private int validWay;
    /**
     * Byte total summed from the last memory scan. It feeds the alert extra and the notification
     * title, and is zeroed after each onUserPresent and after a scan below the trigger.
     */
    private long memoryUsedTotal = 0;
    /**
     * Today's count including the pending display. checkValidity computes it, and trackViewed
     * stores it only when something is actually shown.
     */
    private int displayCount;


    @Override
    public void onUserPresent() {
        switch (validWay) {
            case 1:
                ExternalNotification.sendNotification();
                trackViewed("UserPresentDelayed", "Notification");
                showNotification("UserPresentDelayed");
                break;
            case 2:
                ExternalAlert.sendAlert();
                trackViewed("UserPresentDelayed", "Alert");
                launchActivity("UserPresentDelayed");
                break;
        }
        // Cleared so a later check starts summing from zero.
        memoryUsedTotal = 0;
    }

    private void trackViewed(String placementName, String way) {
        EventLogger.logEvent("External_Content_Viewed",
                "Placement_Content",
                placementName + "_" + getContentKey(),
                "Placement_Content_Controller",
                placementName + "_" + getContentKey() + "_" + way);
        // Written to the same preference file and keys that checkValidity reads, so the interval
        // and daily limits apply across processes.
        InterProcessPreferences crossProcessPreferences = InterProcessPreferences.create(AppContext2.getContext(),
                "optimizer_boost_external_content");
        crossProcessPreferences.putLongInterProcess("PREF_KEY_LAST_DISPLAY_TIME", System.currentTimeMillis());
        crossProcessPreferences.putIntInterProcess("PREF_KEY_MEMORY_USED_DISPLAY_COUNT", displayCount);
    }

    private void launchActivity(String placementName) {
        Intent intent = new Intent(AppContext2.getContext(), MemoryUsedAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The alert activity receives the byte total and formats it into its title.
        intent.putExtra("EXTRA_EXTERNAL_CONTENT_MEMORY_USED", memoryUsedTotal);
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        AppContext2.getContext().startActivity(intent);
    }

    private void showNotification(String placementName) {
        final NotificationManager notificationManager = (NotificationManager)
                AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        final String title = AppContext2.getContext().getString(R.string.app_name);
        // Notification channels exist only from Android O. The channel id is the package name,
        // which matches setChannelId below; creating it again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(
                    AppContext2.getContext().getPackageName(), title, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        Intent contentIntent = new Intent(AppContext2.getContext(), HomeActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        contentIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_MEMORY");
        contentIntent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        contentIntent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        contentIntent.putExtra("EXTRA_CONTENT_NAME", "BoostExternalUserPresentMemoryBoost");
        contentIntent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        contentIntent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_" + "BoostExternalUserPresentMemoryBoost");
        // 803019 serves as both the PendingIntent request code and the notification id.
        // FLAG_UPDATE_CURRENT makes an existing pending intent take this intent's extras.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(AppContext2.getContext(),
                803019, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.of);
        // The vector drawable is rasterised to a 40 by 40 dp bitmap because RemoteViews is given a
        // bitmap here.
        contentView.setImageViewBitmap(R.id.a_q, ResourceUtils.vectorResToBitmap(AppContext2.getContext(), R.drawable.a18, ResourceUtils.dpToPx(AppContext2.getContext(), 40), ResourceUtils.dpToPx(AppContext2.getContext(), 40)));
        contentView.setTextViewText(R.id.xs, buildTitle());
        contentView.setTextViewText(R.id.xt, AppContext2.getContext().getString(R.string.aga));
        contentView.setTextViewText(R.id.sh, AppContext2.getContext().getString(R.string.x0));
        // The action button and the whole notification open HomeActivity through the same pending
        // intent.
        contentView.setOnClickPendingIntent(R.id.sh, contentPendingIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(AppContext2.getContext().getPackageName())
                .setSmallIcon(R.drawable.a_4)
                .setContent(contentView)
                .setContentIntent(contentPendingIntent)
                .setAutoCancel(true)
                .setWhen(0L);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling first and posting again under the same id replaces any earlier copy of this
        // notification.
        notificationManager.cancel(803019);
        notificationManager.notify(803019, notification);
    }

    @Override
    public void checkValidity(final DelayedValidityCallback delayedValidityCallback) {
        // Adapts the public callback to the private ValidityCallback; the result may arrive later
        // from the memory scan callback.
        checkValidity(new ValidityCallback() {
            @Override
            public void onResult(boolean result) {
                delayedValidityCallback.onResult(result);
            }
        });
    }

    /**
     * Each gate reports false and returns at the first failure. Only the final memory scan can
     * report true, and it does so from inside its onSucceeded callback.
     */
    private void checkValidity(final ValidityCallback callback) {
        if (!AppSettingsPrefs.getNotificationBoostSwitch(AppContext2.getContext())) {
            Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUsedBoostExternalContent isContentValid() Setting switch is closed , result is false, Return");
            callback.onResult(false);
            return;
        }
        // Ways -1 and 3 are rejected below, so only other ways reach the later checks.
        validWay = ExternalControlUtils.fetchValidExternalWay();
        if (validWay == -1) {
            Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUsedBoostExternalContent isContentValid()  ExternalControlUtils.fetchValidExternalWay() = NONE, result is false, Return!");
            callback.onResult(false);
            return;
        }
        if (validWay == 3) {
            Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUsedBoostExternalContent isContentValid()  ExternalControlUtils.fetchValidExternalWay() = BANNER, result is false, Return!");
            callback.onResult(false);
            return;
        }

        long lastRealCleanedTime = MemoryBoostProvider.getMemoryRealCleanTime();
        // 1800000 ms is 30 minutes, so a real clean 10 minutes ago gives 600000 < 1800000 and
        // blocks the prompt.
        if (System.currentTimeMillis() - lastRealCleanedTime < 1800000L) {
            Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUsedBoostExternalContent isContentValid() content has showed in 30 minutes, result is false, Return!");
            callback.onResult(false);
            return;
        }

        String[] defaultPaths = new String[]{"Application", "ContentRecommendRule",
                "ExternalContent", "Boost", "MemoryUsed",
                "Enable"
        };
        // The remote flag defaults to false, so a missing config entry disables this content.
        if (!RemoteConfig.getBoolean(false, defaultPaths)) {
            Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUserBoostExternalContent isContentValid() is not enabled in config, result is false, Return!");
            callback.onResult(false);
            return;
        }

        InterProcessPreferences crossProcessPreferences = InterProcessPreferences.create(AppContext2.getContext(),
                "optimizer_boost_external_content");
        long lastDisplayTime = crossProcessPreferences.getLongInterProcess(
                "PREF_KEY_LAST_DISPLAY_TIME", 0L);
        displayCount = crossProcessPreferences.getIntInterProcess(
                "PREF_KEY_MEMORY_USED_DISPLAY_COUNT", 0);

        String[] defaultPath2 = new String[]{"Application", "ContentRecommendRule",
                "ExternalContent", "Boost", "TimeIntervalInHour"
        };
        int intervalInHours = RemoteConfig.getInt(0, defaultPath2);
        // Converts hours to milliseconds; 4 hours gives 14,400,000 ms. The <= test also rejects a
        // check exactly at the boundary. With the default of 0, it rejects only when no time has
        // passed since the last display.
        long intervalInMillis = 1000L * 60 * 60 * intervalInHours;
        if (System.currentTimeMillis() - lastDisplayTime <= intervalInMillis) {
            Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUserBoostExternalContent isContentValid() limited by TimeIntervalInHour! Result is false, Return! ");
            callback.onResult(false);
            return;
        }

        String[] defaultPath3 = new String[]{"Application", "ContentRecommendRule",
                "ExternalContent", "Boost", "MemoryUsed", "DisplayCountLimitPerDay"
        };
        int maxDisplayCount = RemoteConfig.getInt(0, defaultPath3);
        // On the same day the count must be below the limit and is then incremented: with a limit
        // of 3, two shows today pass as the third, while three shows block. A new day restarts the
        // count at 1. With the default limit of 0, every same-day attempt is blocked.
        if (TimeUtils.isSameDay(System.currentTimeMillis(), lastDisplayTime)) {
            if (displayCount >= maxDisplayCount) {
                Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUserBoostExternalContent isContentValid()  displayCount >= maxDisplayCount, result is false, Return! ");
                callback.onResult(false);
                return;
            } else {
                displayCount++;
            }
        } else {
            displayCount = 1;
        }

        String[] defaultPath4 = new String[]{"Application", "ContentRecommendRule",
                "ExternalContent", "Boost", "MemoryUsed", "TriggerValue"
        };
        // Minimum total usage in megabytes; the default of 0 lets any successful scan pass.
        final int mixMemoryUsed = RemoteConfig.getInt(0, defaultPath4);

        AppMemoryManager.getInstance().getMemoryUsed(new AppMemoryManager.MemoryCallback() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int progress, int total, HSAppMemory appMemory) {
            }

            @Override
            public void onSucceeded(List<HSAppMemory> appList, long totalUsedMemory) {
                // Adds each app's size in bytes to the running total held in the field.
                for (HSAppMemory appMemory : appList) {
                    memoryUsedTotal += appMemory.getSize();
                }
                // Trigger value is given in megabytes
                if (memoryUsedTotal / (1024 * 1024) >= mixMemoryUsed) {
                    // Reached when the truncated megabyte total meets the trigger. For example,
                    // 629,145,600 bytes / 1,048,576 = 600, which passes a trigger of 500.
                    Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUserBoostExternalContent isContentValid() result = true. ");
                    callback.onResult(true);
                } else {
                    Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUserBoostExternalContent isContentValid() memoryUsed is lower to mixMemoryUsed, result is false, Return! ");
                    callback.onResult(false);
                    // Below the trigger the byte total is discarded, so no stale size is shown
                    // later.
                    memoryUsedTotal = 0;
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Logger3.log("EXTERNAL_RR_CONTENT", "MemoryUserBoostExternalContent isContentValid()  getMemoryUsed is onFailed, result is false, Return! ");
                callback.onResult(false);
            }

        });
    }

    @Override
    public String getContentKey() {
        return "BoostExternalUserPresentMemoryBoost";
    }

    /**
     * Formats the size text that FileSizeFormatter builds from memoryUsedTotal into the
     * notification title string.
     */
    private String buildTitle() {
        FileSizeFormatter formatter = new FileSizeFormatter(memoryUsedTotal);
        String titleWord = AppContext2.getContext().getString(R.string.pc);
        final String title = String.format(titleWord, formatter.text);
        int keyStart = title.indexOf(formatter.text);
        SpannableString spannableString = new SpannableString(title);
        if (keyStart >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(AppContext2.getContext().getResources().getColor(R.color.l7)),
                    keyStart, keyStart + formatter.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString.toString();
    }

    interface ValidityCallback {
        void onResult(boolean result);
    }
}
