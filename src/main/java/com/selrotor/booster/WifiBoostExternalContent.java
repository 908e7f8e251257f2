/*
 * Decides whether the Wi-Fi boost promotion may appear after a Wi-Fi change, and shows it as a
 * notification, an alert page or a banner. checkContent runs gates in a fixed order: Wi-Fi
 * connected, settings switch, user presence, no active session, remote enable flag, external way,
 * recent memory clean, daily count and minimum interval. The first gate that fails logs its reason
 * and returns false. The external way fetched during the check is what showContent later switches
 * on. Each display records its time in two inter-process stores, and the next check reads both
 * back to enforce the daily count and the interval.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

/**
 * Wi-Fi boost promotion offered to WifiConnectionPlacement. checkContent decides eligibility and
 * records the external way, and showContent then displays through that way.
 */
public class WifiBoostExternalContent implements ExternalContent {

    /**
     * Set only by isContentValid and read by showContent, so showing must follow a check. It
     * keeps the fetched value even when a later gate fails.
     */
    private int externalWay;

    @Override
    public String getContentKey() {
        // Key used in the placement's priority map and inside the logged attribute values.
        return "WiFiExternalWiFiBoost";
    }

    @Override
    public void checkContent(Callback cb, boolean isWifiCon) {
        // The check runs synchronously, so cb gets its answer before checkContent returns.
        boolean isValid = isContentValid(isWifiCon);
        cb.onResult(isValid);
    }

    private boolean isContentValid(boolean isWifiConnected) {
        // A Wi-Fi disconnect reaches here as false, so this content is never offered when Wi-Fi
        // drops.
        if (!isWifiConnected) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent isContentValid() result = false. reason: wifi is disconnected");
            return false;
        }

        if (!AppSettingsPrefs.getNotificationWifiBoostSwitch(AppContext2.getContext())) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent isContentValid() result = false. reason: Setting switch is closed");
            return false;
        }

        if (!UserPresentProvider.isUserPresented()) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent is not valid: isUserPresented false");
            return false;
        }

        if (ProcessUtils.isSessionActive()) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent is not valid: is in session");
            return false;
        }

        // A missing config value yields false, so the content stays off unless the remote flag is
        // set.
        if (!RemoteConfig.getBoolean(false, new String[]{"Application", "ContentRecommendRule", "ExternalContent",
                "WiFi", "WiFiBoost", "Enable"})) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent isContentValid() result = false. reason: is not enabled in config");
            return false;
        }

        // Values -1 and 3 end the check here. In showContent, 1 sends a notification and 2 opens
        // the alert page.
        externalWay = ExternalControlUtils.fetchValidExternalWay();
        // -1: no valid way, 3: banner
        if (externalWay == -1) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent isContentValid() result = false. reason: ExternalControlUtils" +
                    ".fetchValidExternalWay() = NONE");
            return false;
        }
        else if (externalWay == 3) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent isContentValid() result = false. reason: ExternalControlUtils" +
                    ".fetchValidExternalWay() = BANNER");
            return false;
        }


        // Blocks the promotion for 30 minutes (1,800,000 ms) after the last real memory clean. For
        // example, a clean 10 minutes ago rejects it.
        long cleanFinishTime = MemoryBoostProvider.getMemoryRealCleanTime();
        if (System.currentTimeMillis() - cleanFinishTime < 30 * 60 * 1000L) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostExternalContent isContentValid() result = false. reason: clean is valid");
            return false;
        }

        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_wifi_boost_external_content");
        // Display times are stored as epoch milliseconds, each followed by a comma, and split
        // drops the trailing empty element.
        String valueDisplayed2 = prefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "");
        int displayedCount = 0;
        if (!TextUtils.isEmpty(valueDisplayed2)) {

            StringBuilder sb = new StringBuilder();

            String[] timeStrings = valueDisplayed2.split(",");
            // Counts only today's entries and copies only those into sb, so earlier days are
            // pruned. For example, one entry from yesterday and one from today give a count of 1,
            // and the stored value is rewritten to today's time alone.
            for (String timeStr : timeStrings) {
                if (TimeUtils.isSameDay(System.currentTimeMillis(), Long.valueOf(timeStr))) {
                    displayedCount++;
                    sb.append(timeStr).append(",");
                }
            }
            // Writes back only when something was pruned, so an unchanged list costs no preference
            // write.
            if (displayedCount != timeStrings.length) {
                prefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", sb.toString());
            }
        }
        // With the default of 0, displayedCount >= 0 always holds, so this content needs a
        // positive configured daily limit.
        int maxCount = RemoteConfig.getInt(0, new String[]{"Application", "ContentRecommendRule", "ExternalContent",
                "WiFi", "WiFiBoost", "DisplayCountLimitPerDay"});
        if (displayedCount >= maxCount) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostContent isContentValid() result = false. displayCount >= maxDisplayCount,Return! ");
            return false;
        }
        // The interval comes from the WiFi-level config path, not the WiFiBoost one, and is
        // converted from hours to milliseconds. For example, 2 hours gives 7,200,000.
        int intervalInMillis = RemoteConfig.getInt(0, new String[]{"Application", "ContentRecommendRule",
                "ExternalContent", "WiFi", "TimeIntervalInHour"}) * 60 * 60 * 1000;

        // The last display time comes from DisplayTimeStore, which reportViewed updates on every
        // display. With the default interval of 0, this gate blocks only when no time has passed
        // since that display.
        if (System.currentTimeMillis() - DisplayTimeStore.getLastDisplayTime() <= intervalInMillis) {
            Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostContent isContentValid() result = false. limited by TimeIntervalInHour,Return! ");
            return false;
        }

        Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostContent isContentValid() result = true");
        return true;
    }

    @Override
    public void showContent() {
        Logger3.log("EXTERNAL_RR_CONTENT", "WifiBoostContent showContent()");
        // externalWay holds whatever the latest isContentValid call stored. Any value other than
        // 1, 2 or 3 shows nothing.
        switch (externalWay) {
            case 1:
                // Each branch reports to its External class, records the view, then displays
                // through that way.
                ExternalNotification.sendNotification();
                reportViewed("WiFiConnection", "Notification");
                showNotification("WiFiConnection");

                break;
            case 2:
                ExternalAlert.sendAlert();
                reportViewed("WiFiConnection", "Alert");
                startPlacementActivity("WiFiConnection");
                break;
            case 3:
                ExternalBanner.sendBanner();
                reportViewed("WiFiConnection", "Banner");
                showBanner("WiFiConnection");
                break;
        }
    }

    /**
     * Logs the viewed event, for example Placement_Content set to
     * WiFiConnection_WiFiExternalWiFiBoost and a controller value ending in _Notification. It then
     * updates the shared last display time and appends to this content's list of display times
     * that isContentValid counts.
     */
    private void reportViewed(String placementName, String way) {
        String eventName = "External_Content_Viewed";
        String attrKey = "Placement_Content";
        String attrValue = placementName + "_" + getContentKey();
        String attrKeyWay = "Placement_Content_Controller";
        String attrValueWay = placementName + "_" + getContentKey() + "_" + way;

        EventLogger.logEvent(eventName, attrKey, attrValue, attrKeyWay, attrValueWay);
        DisplayTimeStore.saveLastDisplayTime();

        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_wifi_boost_external_content");
        String oldValue = prefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "");
        // Each entry ends with a comma so the split in isContentValid sees whole numbers.
        String newValue = oldValue + String.valueOf(System.currentTimeMillis() + ",");
        prefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", newValue);
    }

    private void startPlacementActivity(String placementName) {
        Intent intent = new Intent(AppContext2.getContext(), ExternalPushActivity.class);
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        // The application context is not an activity, so Android requires NEW_TASK to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext2.getContext().startActivity(intent);

    }

    private void showNotification(String placementName) {
        NotificationManager manager = (NotificationManager) AppContext2.getContext().getSystemService
                (Context.NOTIFICATION_SERVICE);

        String name = AppContext2.getContext().getString(R.string.app_name);
        // Notification channels exist only from Android O on. The channel id is the package name,
        // which the builder below reuses through setChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppContext2.getContext().getPackageName(), name,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        // A tap opens HomeActivity with the Wi-Fi boost jump-to value, the external push origin
        // extras, and the placement and content names.
        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_WIFI_BOOST");
        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_WiFiExternalWiFiBoost");
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        intent.putExtra("EXTRA_CONTENT_NAME", "WiFiExternalWiFiBoost");
        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);


        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext2.getContext(), 803015, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // A custom RemoteViews layout supplies the content, and the same pending intent is
        // attached to one of its views and to the whole notification.
        RemoteViews rv = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.oh);

        Bitmap largeBitmap = ResourceUtils.vectorResToBitmap(AppContext2.getContext(), R.drawable.a3u,
                ResourceUtils.dpToPx(40),
                ResourceUtils.dpToPx(40));
        rv.setImageViewBitmap(R.id.a_q, largeBitmap);

        rv.setTextViewText(R.id.xs, AppContext2.getContext().getString(R.string.aix));
        rv.setTextViewText(R.id.sh, AppContext2.getContext().getString(R.string.aiq));
        rv.setOnClickPendingIntent(R.id.sh, pendingIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext2.getContext()).setChannelId(AppContext2.getContext().getPackageName())
                .setSmallIcon(R.drawable.a_x).setContent(rv).setContentIntent(pendingIntent).setAutoCancel(true).setWhen(0L);
        Notification notification = builder.build();
        // The auto-cancel flag is also set directly on the built notification, matching
        // setAutoCancel, so a tap dismisses it.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

        // Cancelling and then notifying with the same id replaces any earlier copy of this
        // notification.
        manager.cancel(803015);

        manager.notify(803015, notification);

    }

    private void showBanner(final String placementName) {
        LayoutInflater inflater = LayoutInflater.from(AppContext2.getContext());
        // Inflated without a parent; ExternalBannerController attaches the view in showBanner.
        @SuppressLint("InflateParams") View bannerView = inflater.inflate(R.layout.eq, null);
        ImageView icon = (ImageView) bannerView.findViewById(R.id.a_q);
        icon.setImageResource(R.drawable.a3s);

        TextView title = (TextView) bannerView.findViewById(R.id.xs);
        title.setText(AppContext2.getContext().getString(R.string.aix));
        // The close view only hides the banner and logs nothing.
        bannerView.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
            }
        });
        Button button = (Button) bannerView.findViewById(R.id.sh);
        button.setText(R.string.x0);
        // The button hides the banner, reports the click and logs the clicked event with the
        // _Banner controller value. It then opens HomeActivity at the Wi-Fi boost function like
        // the notification does, but without the placement, content and notification extras.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
                ExternalBanner.clickBanner();
                EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName +
                        "_WiFiExternalWiFiBoost", "Placement_Content_Controller", placementName +
                        "_WiFiExternalWiFiBoost_Banner");
                Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_WIFI_BOOST");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_WiFiExternalWiFiBoost");
                AppContext2.getContext().startActivity(intent);
            }
        });
        // ExternalBannerController holds the view once it is shown, and both click handlers go
        // back through it to hide the banner.
        ExternalBannerController.getInstance().showBanner(bannerView);
    }
}
