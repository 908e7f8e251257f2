/*
 * Decides whether to push a WiFi speed test prompt to the user, then shows it as a notification,
 * an alert activity or a banner. checkContent runs a chain of checks: WiFi connected, a settings
 * switch, user present, no active session, a remote enable flag, an available display way, a
 * per-day cap and a minimum gap since the last external display. isContentValid stores the chosen
 * way in externalWay, so showContent must follow a check that passed. Each display is logged,
 * saved as the last display time and appended to a comma-separated list of times in inter-process
 * preferences; the daily cap reads and prunes that list.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

public class WifiSpeedTestExternalContent implements ExternalContent {
    /**
     * Set by isContentValid and read by showContent, so content must be checked before it is
     * shown. -1 means no way is available.
     */
    private int externalWay;

    @Override
    public String getContentKey() {
        return "WiFiExternalWiFiSpeedTest";
    }

    @Override
    public void checkContent(Callback callback, boolean isWifiConnectedAfterOneSecond) {
        // The callback is invoked synchronously, on the caller's thread.
        callback.onResult(isContentValid(isWifiConnectedAfterOneSecond));
    }

    /**
     * The first failing check decides the result and the later ones are skipped. When an earlier
     * check fails, externalWay keeps whatever value it had before.
     */
    private boolean isContentValid(boolean isWifiConnected) {
        boolean result = false;

        if (!isWifiConnected) {
            Logger3.log("EXTERNAL_RR_CONTENT",
                    "WifiBoostExternalContent isContentValid() result = false. reason: wifi is disconnected");
            result = false;
        } else if (!AppSettingsPrefs.getNotificationWifiBoostSwitch(AppContext2.getAppContext())) {
            Logger3.log("EXTERNAL_RR_CONTENT",
                    "WifiSpeedTestExternalContent isContentValid() result = false. reason: Setting switch is closed");
            result = false;
        } else if (!UserPresentProvider.isUserPresented()) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiSpeedTestExternalContent is not valid: isUserPresented false");
            result = false;
        } else if (ProcessUtils.isSessionActive()) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiSpeedTestExternalContent is not valid: is in session");
            result = false;
        }  else if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "ExternalContent", "WiFi", "WiFiSpeedTest", "Enable")) {
            Logger3.log("EXTERNAL_RR_CONTENT",
                    "WifiSpeedTestExternalContent isContentValid() result = false. reason: is not enabled in config");
            result = false;
        } else {
            externalWay = ExternalControlUtils.fetchValidExternalWay();
            if (externalWay == -1) {
                Logger3.log("EXTERNAL_RR_CONTENT",
                        "WifiSpeedTestExternalContent isContentValid() result = false. reason: ExternalControlUtils.fetchValidExternalWay() = NONE");
                result = false;
            } else {
                InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_wifi_speed_test_external_content");
                // The stored list looks like "t1,t2,". split drops the trailing empty element, so
                // only timestamps are parsed.
                String displayedTimeStr = prefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "");

                int displayCount = 0;
                if (!TextUtils.isEmpty(displayedTimeStr)) {
                    StringBuilder sb = new StringBuilder();
                    String[] times = displayedTimeStr.split(",");
                    for (String timeStr : times) {
                        // A non-numeric entry makes Long.valueOf throw NumberFormatException out
                        // of the check.
                        long time = Long.valueOf(timeStr);
                        if (DateUtils.isSameDay(System.currentTimeMillis(), time)) {
                            displayCount++;
                            sb.append(timeStr).append(",");
                        }
                    }

                    // The kept entries keep the trailing-comma format, so recordDisplayed can
                    // append straight after them; the list is rewritten only when some entry was
                    // dropped.
                    if (displayCount != times.length) {
                        //说明存有一天前的显示时间
                        prefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", sb.toString());
                    }
                }

                // With the default of 0, displayCount >= 0 always holds, so the content is never
                // valid unless remote config sets a limit.
                int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "ExternalContent", "WiFi", "WiFiSpeedTest", "DisplayCountLimitPerDay");
                if (displayCount >= maxDisplayCount) {
                    Logger3.log("EXTERNAL_RR_CONTENT", "WifiSpeedTestExternalContent isContentValid() result = false. displayCount >= maxDisplayCount,Return! ");
                    result = false;
                } else {
                    int timeInterval = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "ExternalContent", "WiFi", "TimeIntervalInHour");
                    // Example: 2 hours gives 2 × 60 × 60 × 1000 = 7,200,000 ms.
                    long intervalInMilliseconds = timeInterval * 60 * 60 * 1000;
                    // The comparison is <=, so a display exactly one interval after the last one
                    // is still blocked. With the interval at 0, only a display in the same
                    // millisecond is blocked.
                    if (System.currentTimeMillis() - DisplayTimeStore.getLastDisplayTime() <= intervalInMilliseconds) {
                        Logger3.log("EXTERNAL_RR_CONTENT", "WifiSpeedTestExternalContent isContentValid() result = false. limited by TimeIntervalInHour,Return! ");
                        result = false;
                    } else {
                        Logger3.log("EXTERNAL_RR_CONTENT", "WifiSpeedTestExternalContent isContentValid() result = true");
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void showContent() {
        Logger3.log("EXTERNAL_RR_CONTENT", "WifiSpeedTestExternalContent showContent()");
        // Only ways 1, 2 and 3 show anything. A -1 from a failed check, or 0 when no check has
        // run, falls through to default.
        switch (externalWay) {
            case 1:
                ExternalNotification.sendNotification();
                // Each way records the display before showing it, so the daily count and interval
                // apply even if showing fails.
                recordDisplayed("WiFiConnection", "Notification");
                showNotification("WiFiConnection");
                break;
            case 2:
                ExternalAlert.sendAlert();
                recordDisplayed("WiFiConnection", "Alert");
                openWifiSpeedTest("WiFiConnection");
                break;
            case 3:
                ExternalBanner.sendBanner();
                recordDisplayed("WiFiConnection", "Banner");
                showBanner("WiFiConnection");
                break;
            default:
                break;
        }
    }

    private void recordDisplayed(String placementName, String style) {
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", placementName + "_" + getContentKey(),
                "Placement_Content_Controller", placementName + "_" + getContentKey() + "_" + style);
        DisplayTimeStore.saveLastDisplayTime();
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_wifi_speed_test_external_content");
        String displayedTimeStr = prefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "");
        // Appends "timestamp," so the list keeps the format isContentValid parses.
        displayedTimeStr += System.currentTimeMillis() + ",";
        prefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", displayedTimeStr);
    }

    private void openWifiSpeedTest(String placementName) {
        Intent intent = new Intent(AppContext2.getAppContext(), PlacementActivity3.class);
        // NEW_TASK is needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        AppContext2.getAppContext().startActivity(intent);
    }

    private void showNotification(String placementName) {
        NotificationManager manager =
                (NotificationManager) AppContext2.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = AppContext2.getAppContext().getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from Android O. The channel id is the package name,
        // matching setChannelId below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppContext2.getAppContext().getPackageName(), channelName, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(AppContext2.getAppContext(), HomeActivity.class);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_WIFI_SPEED_TEST");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_WiFiExternalWiFiSpeedTest");
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        intent.putExtra("EXTRA_CONTENT_NAME", "WiFiExternalWiFiSpeedTest");
        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        // The request code equals the notification id. FLAG_UPDATE_CURRENT replaces the extras of
        // any existing PendingIntent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext2.getAppContext(), 803016, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews view = new RemoteViews(AppContext2.getAppContext().getPackageName(), R.layout.oh);
        view.setImageViewBitmap(R.id.a_q, ResourceUtils.vectorResToBitmap(AppContext2.getAppContext(), R.drawable.a3x,
                ResourceUtils.dpToPx(40), ResourceUtils.dpToPx(40)));
        view.setTextViewText(R.id.xs, AppContext2.getAppContext().getString(R.string.aj3));
        view.setTextViewText(R.id.sh, AppContext2.getAppContext().getString(R.string.aj2));
        // The button and the whole notification fire the same intent.
        view.setOnClickPendingIntent(R.id.sh, pendingIntent);

        // builds the notification around the custom view and the click intent
        Notification notification = new NotificationCompat.Builder(AppContext2.getAppContext())
                .setChannelId(AppContext2.getAppContext().getPackageName())
                .setSmallIcon(R.drawable.a_y)
                .setContent(view).setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(0L)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除
        // Cancelling and then notifying with the same id replaces any earlier prompt instead of
        // stacking a second one.
        manager.cancel(803016);
        manager.notify(803016, notification);
    }

    private void showBanner(final String placementName) {
        // Inflated with no parent, so the root's layout params from XML are not applied here.
        final View customView = LayoutInflater.from(AppContext2.getAppContext()).inflate(R.layout.eq, null);
        ((ImageView) customView.findViewById(R.id.a_q)).setImageResource(R.drawable.a04);
        ((TextView) customView.findViewById(R.id.xs)).setText(AppContext2.getAppContext().getString(R.string.aj3));
        // This close control hides the banner without logging a click.
        customView.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
            }
        });
        Button button = (Button) customView.findViewById(R.id.sh);
        button.setText(R.string.aj2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner, logs the click, then opens the home screen on the speed test
                // with the same flags and origin extras as the alert path.
                ExternalBannerController.getInstance().hideBanner();
                ExternalBanner.clickBanner();
                EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName + "_WiFiExternalWiFiSpeedTest",
                        "Placement_Content_Controller", placementName + "_WiFiExternalWiFiSpeedTest_Banner");
                Intent intent = new Intent(AppContext2.getAppContext(), HomeActivity.class);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_WIFI_SPEED_TEST");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_WiFiExternalWiFiSpeedTest");

                AppContext2.getAppContext().startActivity(intent);
            }
        });

        ExternalBannerController.getInstance().showBanner(customView);
    }
}
