/*
 * Decides whether to push an external prompt about CPU temperature and, once the user is present,
 * shows it as a notification, an alert activity or an overlay banner. checkValidity runs a chain
 * of checks: the settings switch, the remote enable flag, an available external way, 30 minutes
 * since the last cool, a temperature at the alarm level, a daily display cap and a minimum gap in
 * hours. Along the way it stores the chosen display type. onUserPresent reads that type, appends a
 * timestamp to the display history in inter-process preferences, and then shows the content. The
 * history is a comma-terminated list of millisecond timestamps, which isContentValid trims to
 * today and recordDisplay appends to.
 */
package com.selrotor.booster;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

public class CpuExternalContent implements UserPresentDelayedContent {

    /**
     * Written as a side effect of isContentValid, so onUserPresent depends on checkValidity
     * having run first. 1 is a notification, 2 an alert, 3 a banner; any other value shows
     * nothing.
     */
    private int displayType;

    @Override
    public String getContentName() {
        return "ExternalCpu";
    }

    @Override
    public void checkValidity(UserPresentDelayedContent.DelayedValidityCallback callback) {
        // The callback is called synchronously, before checkValidity returns, and this call is
        // also what sets displayType.
        callback.onResult(isContentValid());
    }

    @Override
    public void onUserPresent() {
        Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent actForUserPresentDelayed()");
        // Each case follows the same order: notify the matching External* sender, record the
        // display, and then show the content.
        switch (displayType) {
            case 2:
                ExternalAlert.sendAlert();
                recordDisplay("UserPresentDelayed", "Alert");
                openPlacement("UserPresentDelayed");
                break;
            case 1:
                ExternalNotification.sendNotification();
                recordDisplay("UserPresentDelayed", "Notification");
                showNotification("UserPresentDelayed");
                break;
            case 3:
                ExternalBanner.sendBanner();
                recordDisplay("UserPresentDelayed", "Banner");
                showBannerView("UserPresentDelayed");
                break;
            default:
                break;
        }
    }

    private boolean isContentValid() {
        boolean result = false;
        // The do-while(false) block runs once, so each failed check can break to the single
        // return.
        do {
            if (!AppSettingsPrefs.getNotificationCpuSwitch(AppContext2.getContext())) {
                Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = false. reason: Setting switch is closed");
                break;
            }

            if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "ExternalContent", "Cpu", "Enable")) {
                Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = false. reason: is not enabled in config");
                break;
            }

            // This is assigned before the later checks run, so the value stays set even when one
            // of them fails afterwards.
            displayType = ExternalControlUtils.fetchValidExternalWay();
            // -1: no external way is available
            if (displayType == -1) {
                Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = false. reason: ExternalControlUtils.fetchValidExternalWay() = NONE");
                break;
            }

            long currentTimeMillis = System.currentTimeMillis();
            long lastCleanTimeMillis = CpuCoolerPrefs.getLastCoolTime();

            // 30 minutes is 1,800,000 ms. CpuCoolerAnimActivity stores the last cool time when a
            // cooling run ends.
            long expiredTimeMillis = 30 * 60 * 1000;
            boolean isExpired = (currentTimeMillis - lastCleanTimeMillis) >= expiredTimeMillis;
            if (!isExpired) {
                Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = false. reason: cpu clean is not expired");
                break;
            }

            // Uses its own config key under ExternalContent, separate from the one CpuContentRule
            // reads, but with the same default of 40.
            int cpuAlarm = RemoteConfig.getInt(40, "Application", "ContentRecommendRule", "ExternalContent", "Cpu", "CpuAlarm");
            int temperature = (int) TemperatureProvider.getInstance().getCpuTemperature();
            if (temperature < cpuAlarm) {
                Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = false. The temperature is less than cpuAlarm,Return! ");
                break;
            }

            InterProcessPreferences cpuExternalPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_cpu_external_content");
            // An empty history leaves the count at 0 and the last display time at 0, so both
            // limits below are judged as if nothing had been shown.
            String displayedTimes = cpuExternalPrefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "");
            int displayCount = 0;
            long lastDisplayedTimeStamp = 0;
            if (!TextUtils.isEmpty(displayedTimes)) {
                // Keep only today's display timestamps
                StringBuilder newDisplayedTimes = new StringBuilder();
                // String.split drops trailing empty strings, so "t1,t2," yields two entries.
                String[] displayedArr = displayedTimes.split(",");
                for (String timeStamp : displayedArr) {
                    long temp = Long.valueOf(timeStamp);
                    if (TimeUtils.isSameDay(System.currentTimeMillis(), temp)) {
                        displayCount++;
                        newDisplayedTimes.append(timeStamp).append(",");
                    }
                }
                // The last entry is taken from the untrimmed array, so a display from just before
                // midnight still counts toward the hour gap, even though it no longer counts
                // toward today's total.
                lastDisplayedTimeStamp = Long.valueOf(displayedArr[displayedArr.length - 1]);
                // Only today's timestamps are written back, each followed by a comma. If none are
                // from today, an empty string is stored.
                cpuExternalPrefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", newDisplayedTimes.toString());
            }
            // The limit defaults to 0, so when the key is unset, 0 >= 0 refuses every time.
            int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "ExternalContent", "Cpu", "DisplayCountLimitPerDay");
            if (displayCount >= maxDisplayCount) {
                Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = false. displayCount >= maxDisplayCount,Return! ");
                break;

            }
            // Converts hours to milliseconds, so 2 hours gives 7,200,000 ms. With the default of
            // 0, any positive gap passes.
            long timeIntervalInMillis = 60 * 60 * 1000 * RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "ExternalContent", "Cpu", "TimeIntervalInHour");
            // Uses <=, so a gap exactly equal to the interval is still refused.
            if (System.currentTimeMillis() - lastDisplayedTimeStamp <= timeIntervalInMillis) {
                Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = false. limited by TimeIntervalInHour,Return! ");
                break;
            }

            result = true;
            Logger3.log("EXTERNAL_RR_CONTENT", "CpuExternalContent isContentValid() result = true.");
        } while (false);
        return result;
    }

    private void recordDisplay(String scene, String type) {
        // Logs the event with the value "UserPresentDelayed_ExternalCpu" and, for the controller,
        // the same value with "_Notification", "_Alert" or "_Banner" added.
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", scene + "_" + getContentName(), "Placement_Content_Controller", scene + "_" + getContentName() + "_" + type);
        InterProcessPreferences cpuExternalPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_cpu_external_content");
        String displayedTimes = cpuExternalPrefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "");
        // Appends "now," to keep the comma-terminated format parsed in isContentValid.
        cpuExternalPrefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", displayedTimes + String.valueOf(System.currentTimeMillis() + ","));
    }

    private void openPlacement(String placement) {
        Intent intent = new Intent(AppContext2.getContext(), CpuPlacementActivity.class);
        // The activity is started from the application context rather than an Activity, which is
        // why FLAG_ACTIVITY_NEW_TASK is added.
        intent.putExtra("EXTRA_PLACEMENT_NAME", placement);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext2.getContext().startActivity(intent);
    }

    private void showNotification(String placement) {
        final NotificationManager notificationManager = (NotificationManager) AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = AppContext2.getContext().getString(R.string.app_name);
        // On Android O and above a high-importance channel is created, with the package name as
        // its ID. The builder below uses that same ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    AppContext2.getContext().getPackageName(), appName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_CPU");
        intent.putExtra("EXTRA_PLACEMENT_NAME", placement);
        intent.putExtra("EXTRA_CONTENT_NAME", getContentName());
        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placement + "_" + getContentName());
        // A fixed notification ID is used, and it is cancelled before notify, so each new prompt
        // replaces any earlier one.
        int pushId = 803011;
        int requestCode = 803011;
        // FLAG_UPDATE_CURRENT makes a new intent's extras replace those of an earlier
        // PendingIntent that has the same request code.
        PendingIntent contentIntent = PendingIntent.getActivity(AppContext2.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.oh);
        // RemoteViews is given a bitmap here, so the vector icon is rendered at 40 dp square
        // first.
        contentView.setImageViewBitmap(R.id.a_q, ResourceUtils.vectorResToBitmap(AppContext2.getContext(), R.drawable.a01, ResourceUtils.dpToPx(40), ResourceUtils.dpToPx(40)));
        int temperature = (int) TemperatureProvider.getInstance().getCpuTemperature();
        String temp;
        if (AppSettingsPrefs.isCelsiusTemperatureUnit(AppContext2.getContext())) {
            temp = String.valueOf(temperature) + AppContext2.getContext().getString(R.string.agc);
        } else {
            // Absolute reading, converted with convertTemperature and truncated to an int.
            temp = String.valueOf((int) MemoryUsageEstimator.convertTemperature(temperature)) + AppContext2.getContext().getString(R.string.agd);
        }
        // Formats R.string.p7 with the temperature text and colours only that substring.
        contentView.setTextViewText(R.id.xs, SpanUtils.applySpan(AppContext2.getContext().getString(R.string.p7, temp), temp, new ForegroundColorSpan(Color.parseColor("#4285f4")), Spannable.SPAN_INCLUSIVE_EXCLUSIVE));
        contentView.setTextViewText(R.id.sh, AppContext2.getContext().getString(R.string.lo));
        // The button and the whole notification fire the same PendingIntent.
        contentView.setOnClickPendingIntent(R.id.sh, contentIntent);
        Notification notification = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(AppContext2.getContext().getPackageName())
                .setSmallIcon(R.drawable.a9y)
                .setContent(contentView)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(0)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.cancel(pushId);
        notificationManager.notify(pushId, notification);
    }

    private void showBannerView(String placement) {
        // Inflated with no parent, because the view is handed to ExternalBannerController to
        // display.
        View contentView = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.ep, null);
        ImageView icon = (ImageView) contentView.findViewById(R.id.a_q);
        icon.setImageResource(R.drawable.a00);
        TextView title = (TextView) contentView.findViewById(R.id.xs);
        int temperature = (int) TemperatureProvider.getInstance().getCpuTemperature();
        String temp;
        if (AppSettingsPrefs.isCelsiusTemperatureUnit(AppContext2.getContext())) {
            temp = String.valueOf(temperature) + AppContext2.getContext().getString(R.string.agc);
        } else {
            temp = String.valueOf((int) MemoryUsageEstimator.convertTemperature(temperature)) + AppContext2.getContext().getString(R.string.agd);
        }
        title.setText(SpanUtils.applySpan(AppContext2.getContext().getString(R.string.p7, temp), temp, new ForegroundColorSpan(Color.parseColor("#4285f4")), Spannable.SPAN_INCLUSIVE_EXCLUSIVE));
        TextView content = (TextView) contentView.findViewById(R.id.xt);
        content.setText(AppContext2.getContext().getString(R.string.kr));
        View closebtn = contentView.findViewById(R.id.pj);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only hides the banner. It records no click and opens nothing.
                ExternalBannerController.getInstance().hideBanner();
            }
        });
        Button button = (Button) contentView.findViewById(R.id.sh);
        button.setText(R.string.lo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the banner, records and logs the click, and then opens HomeActivity on the
                // CPU function. It passes fewer extras than the notification does, leaving out the
                // placement and content name.
                ExternalBannerController.getInstance().hideBanner();
                ExternalBanner.clickBanner();
                EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placement + "_" + getContentName(), "Placement_Content_Controller", placement + "_" + getContentName() + "_" + "Banner");
                Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_CPU");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placement + "_" + getContentName());
                AppContext2.getContext().startActivity(intent);
            }
        });
        ExternalBannerController.getInstance().showBanner(contentView);
    }
}
