/*
 * Decides when to post a safe box reminder notification and handles taps on it. The single
 * instance, built on the first getInstance call, registers a receiver for the notification's tap
 * action and a content observer on the external image and video stores. Each matching media change
 * adds one to two chance counters in SafeBoxPrefs. The immediate path posts as soon as a change
 * arrives while a home app is in front; the timing path is driven by outside callers, calling
 * shouldSendTimingNotification before sendTimingNotification. Both paths share the remote-config
 * switch, a per-day cap and a limit on consecutive unclicked pushes, which the tap receiver
 * resets.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import java.util.Calendar;

public class SafeBoxNotificationManager {
    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first touched, that is on the
     * first getInstance call, and class initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static SafeBoxNotificationManager INSTANCE = new SafeBoxNotificationManager();
    }

    public static SafeBoxNotificationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SafeBoxNotificationManager() {
        NotificationClickReceiver notificationClickReceiver = new NotificationClickReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.selrotor.boosterhs.app.safeBox.notification");
        AppContext2.getContext().registerReceiver(notificationClickReceiver, intentFilter);

        // new Handler() binds to the looper of the thread running this constructor, so the first
        // getInstance call must come from a thread with a looper. onChange then runs on that
        // thread.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                Logger3.log("SafeBoxNotificationManager", "observer onchange  uri " + uri.toString());
                // Accepts the collection URI itself or one numeric item under it, for example the
                // images URI plus "/42"; deeper paths fail the pattern.
                if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "(/\\d+)?") ||
                        uri.toString().matches(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "(/\\d+)?")) {
                    // Every matching change adds one to both counters, so the numbers shown in the
                    // notification texts count change callbacks since the last push.
                    SafeBoxPrefs.setOneDayImmediatePushChanceCount(SafeBoxPrefs.getOneDayImmediatePushChanceCount() + 1);
                    SafeBoxPrefs.setSafeBoxTimingPushChanceCount(SafeBoxPrefs.getSafeBoxTimingPushChanceCount() + 1);
                    // && short-circuits, so the daily count updated inside checkImmediatePushValid
                    // is touched only while a home app is in front.
                    if (PackageUtils.isHomeApp(TopAppMonitor.getInstance().getTopAppPackage()) && checkImmediatePushValid()) {
                        sendImmediateNotification();
                    }
                }
            }
        };
        // true also reports descendant URIs, which is why onChange filters them with the pattern.
        AppContext2.getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        AppContext2.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * Gate for the evening push. On success it has already counted the push against today's cap,
     * so call it once per send.
     */
    public boolean shouldSendTimingNotification() {
        Logger3.log("SafeBoxNotificationManager", "checkTimingPushPlacementValid");
        // The remote switch defaults to on when no value is configured.
        boolean isSafeBoxPushEnable = RemoteConfig.getBoolean(true, "Application", "Modules", "SafeBox", "SafeBoxFileAdded", "Enable");
        if (isSafeBoxPushEnable) {
            // Pushes go out only while the safe box is offered.
            if (!SafeBoxSettings.isEnabled()) {
                Logger3.log("SafeBoxNotificationManager", "checkImmediatelyPushValid autopilot return false");
                return false;
            }

            if (!isEveningHour()) {
                Logger3.log("SafeBoxNotificationManager", "checkTimingPushPlacementValid time wrong return");
                return false;
            }

            final int todayTimingPushCount = SafeBoxPrefs.getSafeBoxTimingPushCount();
            // Zero chances means no media change since the last timing push, because sending
            // resets the count to 0.
            if (SafeBoxPrefs.getSafeBoxTimingPushChanceCount() <= 0) {
                Logger3.log("SafeBoxNotificationManager", "checkTimingPushPlacementValid push count wrong return");
                return false;
            }

            int unclickPushCount = SafeBoxPrefs.getUnclickedTimingPushSendCount();
            // With the default limit of 3, after three timing pushes in a row with no tap the
            // chances are zeroed and nothing is sent until NotificationClickReceiver resets the
            // unclicked count.
            if (unclickPushCount >= RemoteConfig.getInt(3, "Application", "Modules", "SafeBox", "SafeBoxFileAdded", "NoShowNotContinuousClickedLimit")) {

                SafeBoxPrefs.setSafeBoxTimingPushChanceCount(0);
                Logger3.log("SafeBoxNotificationManager", "checkTimingPushPlacementValid unclick push count wrong return");
                return false;
            }

            // Daily cap, default 1. If the last send was earlier today and the count is 1, the
            // result is false; if it was on another day, the count resets to 1 and the result is
            // true.
            if (TimeUtils.isSameDay(SafeBoxPrefs.getTimingPushLastSendTime())) {
                if (todayTimingPushCount >= RemoteConfig.getInt(1, "Application", "Modules", "SafeBox", "SafeBoxFileAdded", "DailyDisplayCountLimit")) {
                    return false;
                } else {
                    SafeBoxPrefs.setSafeBoxTimingPushCount(todayTimingPushCount + 1);
                }
            } else {
                SafeBoxPrefs.setSafeBoxTimingPushCount(1);
            }
            return true;
        }
        return false;
    }

    public void sendTimingNotification() {
        Logger3.log("SafeBoxNotificationManager", "sendTimingNotification");
        // Fixed id for the timing push; NotificationClickReceiver tells the kinds apart by 803027
        // versus any other id.
        int notificationId = 803028;
        // The chance count is read for the text before it is zeroed below.
        String summary = AppContext2.getContext().getString(R.string.a6t, SafeBoxPrefs.getSafeBoxTimingPushChanceCount());
        showNotification(notificationId, summary);

        // Counts as unclicked until a tap on the notification resets it.
        SafeBoxPrefs.setUnclickedTimingPushSendCount(SafeBoxPrefs.getUnclickedTimingPushSendCount() + 1);
        SafeBoxPrefs.setTimingPushLastSendTime();
        SafeBoxPrefs.setSafeBoxTimingPushChanceCount(0);

        // log
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", "UserPresent_SafeBox");
    }

    /**
     * Same gate as shouldSendTimingNotification but without the evening-hour check and with its
     * own counters. On success it also increments today's shown count.
     */
    public boolean checkImmediatePushValid() {
        boolean isSafeBoxPushEnable = RemoteConfig.getBoolean(true, "Application", "Modules", "SafeBox", "SafeBoxFileAdded", "Enable");
        if (isSafeBoxPushEnable) {
            if (!SafeBoxSettings.isEnabled()) {
                Logger3.log("SafeBoxNotificationManager", "checkImmediatelyPushValid autopilot return false");
                return false;
            }
            Logger3.log("SafeBoxNotificationManager", "checkImmediatelyPushValid TodaySafeBoxPushChance " + SafeBoxPrefs.getOneDayImmediatePushChanceCount());
            if (SafeBoxPrefs.getOneDayImmediatePushChanceCount() <= 0) {
                Logger3.log("SafeBoxNotificationManager", "checkImmediatelyPushValid TodaySafeBoxPushChance return false + " + SafeBoxPrefs.getOneDayImmediatePushChanceCount());
                return false;
            }

            int unclickPushCount = SafeBoxPrefs.getUnclickedImmediatePushSendCount();
            if (unclickPushCount >= RemoteConfig.getInt(3, "Application", "Modules", "SafeBox", "SafeBoxFileAdded", "NoShowNotContinuousClickedLimit")) {
                Logger3.log("SafeBoxNotificationManager", "checkImmediatelyPushValid getUnClickImmediatelyPushSendCount return false ");
                SafeBoxPrefs.setOneDayImmediatePushChanceCount(0);
                return false;
            }

            if (TimeUtils.isSameDay(SafeBoxPrefs.getImmediatelyPushedLastPushTime())) {
                if (SafeBoxPrefs.getSafeBoxImmediatePushShownCount() >= RemoteConfig.getInt(1, "Application", "Modules", "SafeBox", "SafeBoxFileAdded", "DailyDisplayCountLimit")) {
                    Logger3.log("SafeBoxNotificationManager", "checkImmediatelyPushValid time wrong return false");
                    return false;
                }
                SafeBoxPrefs.setSafeBoxImmediatePushShownCount(SafeBoxPrefs.getSafeBoxImmediatePushShownCount() + 1);
            } else {
                SafeBoxPrefs.setSafeBoxImmediatePushShownCount(1);
            }
            Logger3.log("SafeBoxNotificationManager", "checkImmediatelyPushValid no wrong return true");
            return true;
        }

        return false;
    }

    public void sendImmediateNotification() {
        // log
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", "AppBackToLauncher_SafeBoxPush");

        int notificationId = 803027;
        String summary = AppContext2.getContext().getString(R.string.a6s, SafeBoxPrefs.getOneDayImmediatePushChanceCount());
        showNotification(notificationId, summary);

        // After posting, the unclicked count goes up, the chances are zeroed, and the send time is
        // stamped so the same-day test in checkImmediatePushValid applies.
        SafeBoxPrefs.setUnclickedImmediatePushSendCount(SafeBoxPrefs.getUnclickedImmediatePushSendCount() + 1);
        SafeBoxPrefs.setOneDayImmediatePushChanceCount(0);
        SafeBoxPrefs.setImmediatelyPushedLastPushTime();
    }

    private static void showNotification(int notificationId, String summary) {
        // The package name serves as the channel id for both notification kinds.
        String channelId = AppContext2.getContext().getPackageName();
        Intent intentContent = new Intent();
        intentContent.setAction("com.selrotor.boosterhs.app.safeBox.notification");
        intentContent.putExtra("NotificationId", notificationId);

        // The notification id doubles as the request code, so the two kinds keep separate
        // PendingIntents and FLAG_UPDATE_CURRENT only refreshes the extras of the matching one.
        PendingIntent pendingIntentContent = PendingIntent.getBroadcast(AppContext2.getContext(),
                notificationId, intentContent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.pp);
        remoteViews.setImageViewBitmap(R.id.av8, ResourceUtils.vectorResToBitmap2(AppContext2.getContext(), R.drawable.nd));
        // The button view and the notification body fire the same broadcast, handled by
        // NotificationClickReceiver.
        remoteViews.setOnClickPendingIntent(R.id.a_3, pendingIntentContent);
        remoteViews.setTextViewText(R.id.ak3, summary + "\n" + AppContext2.getContext().getString(R.string.a6p));
        remoteViews.setTextViewText(R.id.a_3, AppContext2.getContext().getString(R.string.tu));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(channelId)
                .setSmallIcon(R.drawable.a_j)
                .setAutoCancel(true)
                .setColor(0xffffffff)
                .setContent(remoteViews)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntentContent);

        NotificationManager mNotifyManager = (NotificationManager) AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = AppContext2.getContext().getString(R.string.app_name);
        // Channels exist from Android O on; creating one with an existing id keeps the importance
        // it was first given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        if (mNotifyManager != null) {
            // Both ids are cancelled first, so at most one safe box notification is visible at a
            // time.
            mNotifyManager.cancel(803027);
            mNotifyManager.cancel(803028);
            mNotifyManager.notify(notificationId, mBuilder.build());
            Logger3.log("SafeBoxNotificationManager", "notify notification");
        }
    }

    private static boolean isEveningHour() {
        // Only from 21 o'clock on
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        Logger3.log("SafeBoxNotificationManager", "when " + time.get(Calendar.HOUR_OF_DAY));
        // Hours 21, 22 and 23 local time pass; 00:00 through 20:59 fails.
        return time.get(Calendar.HOUR_OF_DAY) >= 21;
    }

    class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger3.log("SafeBoxNotificationManager", "receive intent " + intent.toString());
            // Intents without the id extra are ignored.
            if (intent.hasExtra("NotificationId")) {
                Logger3.log("SafeBoxNotificationManager", "intent has NotificationId extra "
                        + intent.getExtras().getInt("NotificationId"));
                // 803027 marks the immediate push; every other id is treated as the timing push.
                if (intent.getExtras().getInt("NotificationId") == 803027) {
                    SafeBoxPrefs.setUnclickedImmediatePushSendCount(0);
                    EventLogger.logEvent("External_Content_Clicked", "Placement_Content", "AppBackToLauncher_SafeBoxPush");
                } else {
                    SafeBoxPrefs.setUnclickedTimingPushSendCount(0);
                    EventLogger.logEvent("External_Content_Clicked", "Placement_Content", "UserPresent_SafeBox");
                }

                NotificationManagerCompat.from(AppContext2.getContext()).cancel(intent.getExtras().getInt("NotificationId"));

                // Collapses the notification shade before the app opens.
                AppContext2.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                final Intent changeIntent = new Intent(AppContext2.getContext(), HomeActivity.class);
                // NEW_TASK is needed to start an activity from the receiver's non-activity
                // context. CLEAR_TOP closes any activities above an existing HomeActivity in that
                // task.
                changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                changeIntent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                changeIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SAFE_BOX");

                AppContext2.getContext().startActivity(changeIntent);
            }
        }
    }
}
