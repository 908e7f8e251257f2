/*
 * Decides whether to post a notification-organizer reminder for the user-present placement, and
 * posts it. checkValidity runs isContentValid, which reads a show count and a last show time from
 * cross-process preferences. It then applies remote-config gates in turn: the organizer must be
 * off, the feature enabled, enough hours passed since the last show, the lifetime limit not
 * reached, and the current time inside a daily hour window. actForUserPresent then saves the count
 * and time through recordDisplay and posts a custom notification that opens HomeActivity. The
 * showCount field carries the count from the first call to the second.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.Calendar;

public class NotificationOrganizerSpecificPeriodContent implements UserPresentPlacementContent {
    /**
     * Loaded and incremented by the validity check, then persisted by recordDisplay. So
     * checkValidity must run on the same instance before actForUserPresent, or a stale count gets
     * written.
     */
    private int showCount;

    @Override
    public String getContentKey() {
        return "NotificationOrganizerSpecificPeriodOrganizer";
    }

    @Override
    public void checkValidity(ValidityCallback callback) {
        boolean isValid = isContentValid();
        callback.onResult(isValid);
    }

    private boolean isContentValid() {
        // Nothing is shown once the organizer is already on.
        if (NotificationUtils.isOrganizerOn()) {
            Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() has been switched on, result = false, Return!");
            return false;
        }

        if (!RemoteConfig.getBoolean(false, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "NotificationCenter", "Enable"})) {
            Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() is not enabled in config. result = false, Return!");
            return false;
        }

        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_organizer_specific_period");
        // recordDisplay writes the same preferences file and keys, so the count and time persist
        // across processes and restarts.
        showCount = crossProcessPrefs.getIntInterProcess("PREF_KEY_ORGANIZER_SPECIFIC_PERIOD_SHOW_COUNT", 0);
        long lastShowTime = crossProcessPrefs.getLongInterProcess("PREF_KEY_ORGANIZER_LAST_SHOW_TIME", 0L);
        int timeIntervalInHour = RemoteConfig.getInt(0, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "NotificationCenter", "TimeIntervalInHour"});
        // Example: with TimeIntervalInHour 6 and a last show at 08:00, a check at 13:00 sees 5
        // hours and is rejected. A first show reads a last time of 0 and passes.
        if (System.currentTimeMillis() - lastShowTime <= timeIntervalInHour * 60 * 60 * 1000) {
            Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() limited by TimeIntervalInHour, result = false, Return!");
            return false;
        }

        final int maxDisplayCount = RemoteConfig.getInt(0, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "NotificationCenter", "DisplayCountLimitPerLifeTime"});
        // The config default is 0, so without a DisplayCountLimitPerLifeTime value every check
        // fails here.
        if (showCount >= maxDisplayCount) {
            Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() displayCount >= maxDisplayCount, result = false, Return!");
            return false;
        }

        // The count rises before the hour-window checks. A rejection below changes only this
        // field, because the stored count is written by recordDisplay alone.
        showCount++;

        int start = RemoteConfig.getInt(0, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "NotificationCenter", "StartTimePoint"});
        // Example: StartTimePoint 9 and EndTimePoint 21 give today's 09:00 and 21:00. A check at
        // 14:30 passes, one at 08:00 fails on the start, and one at 22:00 fails on the end.
        long startTime = getTimeAtHour(start);
        if (startTime > System.currentTimeMillis()) {
            Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() startTime > currentTime, result = false, Return!");
            return false;
        }

        int last = RemoteConfig.getInt(0, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "NotificationCenter", "EndTimePoint"});
        long endTime = getTimeAtHour(last);
        // An end hour at or before the start hour never passes, including both defaults of 0, so
        // the window cannot wrap past midnight.
        if (endTime <= startTime) {
            Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() endTime < startTime, result = false, Return!");
            return false;
        }

        if (endTime < System.currentTimeMillis()) {
            Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() currentTime > endTime, result = false, Return!");
            return false;
        }

        Logger3.debug("EXTERNAL_RR_CONTENT", "OrganizerSpecificPeriodContent isContentValid() result = true.");
        return true;
    }

    @Override
    public void actForUserPresent() {
        final String placementName = "UserPresent";
        recordDisplay(placementName, "Notification");

        postNotification(placementName);
    }

    /**
     * Returns today's time at the given hour with minutes and seconds set to zero; the
     * milliseconds keep their current value.
     */
    private long getTimeAtHour(int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Writing the show time here restarts the TimeIntervalInHour gap checked in isContentValid.
     */
    private void recordDisplay(String placementName, String type) {
        EventLogger.logEvent("External_Content_Viewed",
                "Placement_Content", placementName + "_" + getContentKey(),
                "Placement_Content_Controller", placementName + "_" + getContentKey() + "_" + type);

        InterProcessPreferences crossProcessPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_organizer_specific_period");
        crossProcessPrefs.putIntInterProcess("PREF_KEY_ORGANIZER_SPECIFIC_PERIOD_SHOW_COUNT", showCount);
        crossProcessPrefs.putLongInterProcess("PREF_KEY_ORGANIZER_LAST_SHOW_TIME", System.currentTimeMillis());
    }

    private void postNotification(String placementName) {
        NotificationManager nm = (NotificationManager) AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = AppContext2.getContext().getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, matching setChannelId below, so every post uses
            // this one channel.
            NotificationChannel channel = new NotificationChannel(AppContext2.getContext().getPackageName(), channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(0xFFFF0000);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(channel);
        }

        final int notificationId = 803021;
        final Intent contentIntent = new Intent(AppContext2.getContext(), HomeActivity.class);
        int intentFlag = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        contentIntent.addFlags(intentFlag);
        contentIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_ORGANIZER_SPECIFIC_PERIOD");
        contentIntent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        contentIntent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        contentIntent.putExtra("EXTRA_CONTENT_NAME", getContentKey());
        contentIntent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        contentIntent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_" + getContentKey());
        // Reusing the notification id as the request code, together with FLAG_UPDATE_CURRENT,
        // makes each post refresh the extras of the earlier pending intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(AppContext2.getContext(), notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final int layout = R.layout.oh;
        RemoteViews contentView = new RemoteViews(AppContext2.getContext().getPackageName(), layout);

        int smallSize = ResourceUtils.dpToPx(AppContext2.getContext(), 40);
        Bitmap bitmap = ResourceUtils.vectorResToBitmap(AppContext2.getContext(), R.drawable.ll, smallSize, smallSize);
        contentView.setImageViewBitmap(R.id.a_q, bitmap);

        contentView.setTextViewText(R.id.xs, AppContext2.getContext().getString(R.string.zo));

        // A click on the custom view and a click on the notification itself send the same pending
        // intent.
        contentView.setOnClickPendingIntent(R.id.sh, pendingIntent);

        Notification notification = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(AppContext2.getContext().getPackageName())
                .setSmallIcon(R.mipmap.b)
                .setContent(contentView)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(0L)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Cancelling first makes the notification appear again, instead of quietly updating one
        // already shown with this id.
        nm.cancel(notificationId);
        nm.notify(notificationId, notification);
    }
}
