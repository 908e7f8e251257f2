/*
 * Decides whether to push a clipboard-security prompt from outside the app and, if so, delivers it
 * as a notification, a full-screen placement or a banner. checkValidity runs a chain of gates: the
 * user switch, a remote enable flag, an available delivery channel, a non-empty clipboard, a
 * per-day display count and a minimum gap since the last showing. The chain stores the chosen
 * channel in externalWay. onUserPresent reads that field, so it relies on a prior check. Each
 * delivery appends a timestamp through recordViewed to the cross-process history that the next
 * check reads.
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

public class ExternalClipboardContent implements ContentPresenter {
    // Comma-separated list of the times the content was displayed
    private static final String DISPLAYED_TIME = "PREF_KEY_DISPLAYED_TIME";

    /**
     * Set by isContentValid and read by onUserPresent, so the channel used is whichever one the
     * most recent validity check picked.
     */
    private int externalWay;

    @Override
    public void checkValidity(PresenterCallback checkCallback) {
        // Runs the whole check synchronously and hands the result straight to the callback;
        // nothing is deferred.
        checkCallback.onResult(isContentValid());
    }

    private boolean isContentValid() {
        // The user's setting is checked first, so a disabled switch returns before any remote
        // config or clipboard access.
        if (!AppSettingsPrefs.getNotificationClipboardSwitch(AppContextHolder.getContext())) {
            Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent isContentValid() Setting switch is closed , result is false, Return");
            return false;
        }

        // Defaults to false, so the content stays off unless remote config enables it.
        boolean enable = RemoteConfig.getBoolean(false,
                "Application",
                "ContentRecommendRule",
                "ExternalContent",
                "Clipboard",
                "Enable");
        if (!enable) {
            Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent isContentValid() result = false. reason: is not enabled in config");
            return false;
        }
        // Assigned before the later gates, so a check that then fails on the clipboard or the
        // limits still leaves the newly chosen channel here.
        externalWay = ExternalControlUtils.fetchValidExternalWay();
        // -1: no valid external way
        if (externalWay == -1) {
            Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent isContentValid() result = false. reason: ExternalControlUtils.fetchValidExternalWay() = NONE");
            return false;
        }

        boolean clipboardEmpty = ClipboardHelper.isClipboardEmpty();
        if (clipboardEmpty) {
            Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent isContentValid() result = false. Clipboard is empty,Return! ");
            return false;
        }

        // recordViewed writes the same preference file and key; InterProcessPreferences lets
        // several processes share this history.
        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_clipboard_external_content");
        int displayCount = 0;
        String strings = crossProcessPrefs.getStringInterProcess(DISPLAYED_TIME, "");
        long latestShowTime = 0;
        // An empty history leaves displayCount and latestShowTime at 0, so on a first showing the
        // interval gate sees the whole current time as the gap.
        if (!TextUtils.isEmpty(strings)) {
            StringBuilder recordBuilder = new StringBuilder();
            // recordViewed always ends the string with a comma, and String.split drops trailing
            // empty strings, so every element is a timestamp. For stored "A,B,C," where only B and
            // C fall on today, displayCount becomes 2 and the record is rewritten as "B,C,". The
            // last element, C, is taken as the latest showing.
            String[] split = strings.split(",");
            for (String time : split) {
                // Only entries on the current calendar day, as DateUtils.isSameDay judges it, are
                // counted and kept; older ones are dropped when the record is written back.
                if (DateUtils.isSameDay(System.currentTimeMillis(), Long.valueOf(time))) {
                    displayCount++;
                    recordBuilder.append(time).append(",");
                }
            }
            //最后显示时间
            latestShowTime = Long.valueOf(split[split.length - 1]);
            //清除历史记录
            crossProcessPrefs.putStringInterProcess(DISPLAYED_TIME, recordBuilder.toString());

        }


        // The limit defaults to 0, and displayCount >= 0 always holds, so without a configured
        // DisplayCountLimitPerDay the content is never valid.
        int maxDisplayCount = RemoteConfig.getInt(0,
                "Application",
                "ContentRecommendRule",
                "ExternalContent",
                "Clipboard",
                "DisplayCountLimitPerDay");
        if (displayCount >= maxDisplayCount) {
            Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent isContentValid() result = false. displayCount >= maxDisplayCount,Return! ");
            return false;
        }


        int timeIntervalInHour = RemoteConfig.getInt(0,
                "Application",
                "ContentRecommendRule",
                "ExternalContent",
                "Clipboard",
                "TimeIntervalInHour");
        // Hours become milliseconds in int arithmetic: 2 hours gives 2 * 3,600,000 = 7,200,000 ms,
        // and a last showing that many milliseconds ago or fewer blocks this one.
        int intervalMillis = timeIntervalInHour * 60 * 60 * 1000;
        if (System.currentTimeMillis() - latestShowTime <= intervalMillis) {
            Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent isContentValid() result = false. limited by TimeIntervalInHour,Return! ");
            return false;
        }

        Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent isContentValid() result = true");
        return true;
    }


    @Override
    public String getContentKey() {
        // The same key also goes into the event parameters built by recordViewed, and the
        // notification and banner intents write the same literal inline.
        return "SecurityExternalClipboard";
    }

    @Override
    public void onUserPresent() {
        Logger3.log("EXTERNAL_RR_CONTENT", "ClipboardExternalContent actForUserPresentDelayed()");
        // Values follow fetchValidExternalWay: 1 is a notification, 2 is the full-screen placement
        // activity, 3 is a banner. Any other value, including the 0 held before any check, shows
        // nothing and records nothing.
        switch (externalWay) {
            case 1:
                // Each branch reports to its channel controller first and records the showing
                // before building its UI, so the history already holds this showing when the UI
                // appears.
                ExternalNotification.sendNotification();
                String placementName = "UserPresentDelayed";
                recordViewed(placementName, "Notification");
                showNotification(placementName);
                break;
            case 2:
                ExternalAlert.sendAlert();
                placementName = "UserPresentDelayed";
                recordViewed(placementName, "Alert");
                openPlacementActivity(placementName);
                break;
            case 3:
                ExternalBanner.sendBanner();
                placementName = "UserPresentDelayed";
                recordViewed(placementName, "Banner");
                showBanner(placementName);
                break;
        }
    }

    /**
     * Appends the current time in the same "t," form that isContentValid parses; changing the
     * separator breaks the daily count.
     */
    private void recordViewed(String placementName, String channelName) {
        // Event parameters join placement, content key and channel with underscores, for example
        // UserPresentDelayed_SecurityExternalClipboard_Banner.
        EventLogger.logEvent("External_Content_Viewed",
                "Placement_Content", placementName + "_" + getContentKey(),
                "Placement_Content_Controller", placementName + "_" + getContentKey() + "_" + channelName);
        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_clipboard_external_content");
        String strings = crossProcessPrefs.getStringInterProcess(DISPLAYED_TIME, "");
        // With stored "A," and a new time B the value becomes "A,B,". Old entries are pruned only
        // by the next validity check.
        strings += String.valueOf(System.currentTimeMillis() + ",");
        crossProcessPrefs.putStringInterProcess(DISPLAYED_TIME, strings);
    }

    private void openPlacementActivity(String placementName) {
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity,
        // starts this activity.
        Intent placementIntent = new Intent(AppContextHolder.getContext(), PlacementActivity.class);
        placementIntent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        placementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(placementIntent);
    }

    private void showNotification(String placementName) {
        NotificationManager notificationManager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = AppContextHolder.getContext().getString(R.string.app_name);
        // Notification channels exist only from Android O. The channel id is the package name,
        // matching setChannelId on the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(AppContextHolder.getContext().getPackageName(), channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A tap opens HomeActivity on its security function; CLEAR_TOP with SINGLE_TOP reuses an
        // existing HomeActivity at the top. The extras carry the placement, the content name and
        // the fact that the tap came from an external notification.
        Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        intent.putExtra("EXTRA_CONTENT_NAME", "SecurityExternalClipboard");
        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalClipboard");
        // The request code and the notification id are both 803013. FLAG_UPDATE_CURRENT replaces
        // the extras of an earlier pending intent with the same code, so the placement name stays
        // current.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContextHolder.getContext(), 803013, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int id = 803013;

        // Builds a custom RemoteViews layout. The vector icon is drawn into a 40dp by 40dp bitmap
        // and set as a bitmap. The button gets the same pending intent as the whole notification.
        RemoteViews remoteViews = new RemoteViews(AppContextHolder.getContext().getPackageName(), R.layout.oh);
        remoteViews.setImageViewBitmap(R.id.a_q,
                ResourceUtils.vectorResToBitmap(AppContextHolder.getContext(),
                        R.drawable.zz, ResourceUtils.dpToPx(40), ResourceUtils.dpToPx(40)));
        remoteViews.setTextColor(R.id.xs, Color.parseColor("#424242"));
        remoteViews.setTextViewText(R.id.xs, AppContextHolder.getContext().getString(R.string.p6));

        remoteViews.setTextViewText(R.id.sh, AppContextHolder.getContext().getString(R.string.ik));
        remoteViews.setOnClickPendingIntent(R.id.sh, pendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContextHolder.getContext())
                .setChannelId(AppContextHolder.getContext().getPackageName())
                .setSmallIcon(R.drawable.a_5)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(0L);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling first removes any earlier copy under the same id, so the new notification is
        // posted afresh rather than updated in place.
        notificationManager.cancel(id);
        notificationManager.notify(id, notification);
    }


    private void showBanner(final String placementName) {
        // Inflated without a parent, so the root layout params from the XML are not applied. The
        // finished view is handed to ExternalBannerController at the end.
        View contentView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.eq, null);
        ImageView icon = contentView.findViewById(R.id.a_q);
        icon.setImageResource(R.drawable.zy);
        TextView title = contentView.findViewById(R.id.xs);
        title.setTextColor(Color.parseColor("#424242"));
        title.setText(AppContextHolder.getContext().getString(R.string.p6));
        // The close control only hides the banner; nothing is logged or recorded.
        contentView.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
            }
        });
        Button button = contentView.findViewById(R.id.sh);
        button.setText(R.string.ik);
        // A tap hides the banner and reports the click before opening HomeActivity on its security
        // function. Unlike the notification path, this intent omits the placement, content and
        // from-notification extras.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
                ExternalBanner.clickBanner();
                EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName + "_SecurityExternalClipboard",
                        "Placement_Content_Controller", placementName + "_SecurityExternalClipboard_Banner");

                Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalClipboard");
                AppContextHolder.getContext().startActivity(intent);
            }
        });
        ExternalBannerController.getInstance().showBanner(contentView);

    }

}
