/*
 * Reacts to a newly installed package by checking on a background thread whether it is a game. For
 * a game, it posts a boost notification and rebuilds a home-screen collage shortcut. The
 * notification uses a custom RemoteViews layout whose button and body open a
 * HomeActivity-to-CardListActivity stack that carries the package name. The shortcut icon combines
 * the new game's icon with the icons of the most frequently used apps from GameBoostProvider, up
 * to four in all. All of this is skipped when the notification switch is off or during the
 * early-morning hours, and the package is recorded as a boosted game only when the work goes
 * ahead.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bridazo.test.module.gameboost.GameBoostPopActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示新游戏加速提醒通知
 */
public class GameBoostNotifier implements InstallationPlacementItem {
    /**
     * Runs on a new thread and reports false for non-games. For games it reports true once
     * showNotification returns, even when that call showed nothing because of the switch, the hour
     * or an empty name.
     */
    @Override
    public void getValueAsync(final String packageName, final ValueCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!GameBoostChecker.isGameApp(packageName)) {
                    callback.onResult(false);
                } else {
                    final String appName = AppNameProvider.getInstance().getAppName(packageName);
                    showNotification(appName, packageName);
                    callback.onResult(true);
                }
            }
        }).start();
    }

    @Override
    public String getName() {
        return "NewGameBoostNotification";
    }

    /**
     * 显示新游戏加速提醒通知
     */
    private void showNotification(String appName, String packageName) {
        if (AppSettingsPrefs.getNotificationGameBoosterSwitch(AppContext2.getContext())) {
            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(packageName)) {
                // True from 05:00 through 23:59. At 03:00, HOUR_OF_DAY is 3, which is not above 4,
                // so the else branch only logs.
                boolean sleepTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 4;
                if (sleepTime) {
                    // Launched together, these restart the task with HomeActivity at its root and
                    // put CardListActivity on top, so pressing back from the list returns home.
                    Intent[] mainIntent = {
                            Intent.makeRestartActivityTask(new ComponentName(AppContext2.getContext(), HomeActivity.class)),
                            new Intent(AppContext2.getContext(), CardListActivity.class)
                                    .putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true)
                                    .putExtra("INTENT_EXTRA_FROM_NOTIFICATION_SYSTEM_CONTENT", packageName)
                    };
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any earlier PendingIntent for
                    // these intents and swaps in the new package-name extra.
                    PendingIntent piMain = PendingIntent.getActivities(
                            AppContext2.getContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    RemoteViews remoteViews = new RemoteViews(
                            AppContext2.getContext().getPackageName(),
                            R.layout.notification_new_game_boost);

                    Bitmap bgBitmap = ResourceUtils.vectorResToBitmap2(AppContext2.getContext(), R.drawable.notification_game_boost_icon);
                    remoteViews.setImageViewBitmap(R.id.notification_icon, bgBitmap);
                    remoteViews.setTextViewText(R.id.notification_title,
                            buildHighlightedTitle(AppContext2.getContext().getString(R.string.new_game_boost_notification_title), appName));
                    remoteViews.setTextViewText(R.id.notification_action_button, AppContext2.getContext().getString(R.string.new_game_boost_notification_action));
                    remoteViews.setTextViewText(R.id.notification_description, AppContext2.getContext().getString(R.string.new_game_boost_notification_description));
                    remoteViews.setOnClickPendingIntent(R.id.notification_action_button, piMain);

                    // The channel id is the package name, which matches the channel registered
                    // below on Android 8 and later; the delete intent reports type 7 when the user
                    // dismisses the notification.
                    Notification notification = new NotificationCompat.Builder(AppContext2.getContext())
                            .setChannelId(AppContext2.getContext().getPackageName())
                            .setSmallIcon(R.drawable.notification_small_icon)
                            .setDeleteIntent(createDeleteIntent(7))
                            .setContent(remoteViews)
                            .setContentIntent(piMain)
                            .setAutoCancel(true)
                            .setWhen(0)
                            .build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager nm = (NotificationManager) AppContext2.getContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    CharSequence notificationName = AppContext2.getContext().getString(R.string.app_name);

                    // Channels exist only from API 26; on older versions the channel id set above
                    // is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(
                                AppContext2.getContext().getPackageName(), notificationName,
                                NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setShowBadge(true);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        nm.createNotificationChannel(notificationChannel);
                    }

                    // A fixed id means each new game replaces the previous alert instead of
                    // stacking another one.
                    nm.cancel(665257);
                    nm.notify(665257, notification);

                    /*
                     * 弹出 Collage 弹窗
                     */
                    List<Bitmap> iconList = new ArrayList<>();
                    // The new game's icon is added first, so it lands in the collage's top-left
                    // cell.
                    Bitmap newGameBmp = ResourceUtils.drawableToBitmap(AppIconLoader2.loadAppIcon(packageName));
                    if (newGameBmp != null) {
                        iconList.add(newGameBmp);
                    }
                    List<AppUsageRecord> records = GameBoostProvider.getUsageRecords();
                    // Ranks apps by launches per millisecond since last use, highest first. For
                    // example, 10 launches last used 1,000 ms ago gives 0.01, which ranks below 2
                    // launches 100 ms ago at 0.02. Equal rates fall back to a case-insensitive
                    // name order, which needs a non-null appName.
                    Collections.sort(records, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareByFrequency((AppUsageRecord) o, (AppUsageRecord) o2);
                        }

                        public int compareByFrequency(AppUsageRecord l1, AppUsageRecord l2) {
                            float f1 = 1.0f * l1.launchCount / (System.currentTimeMillis() - l1.lastUsedTime);
                            float f2 = 1.0f * l2.launchCount / (System.currentTimeMillis() - l2.lastUsedTime);
                            int res = f1 > f2 ? -1 : (f1 == f2 ? 0 : 1);
                            return res != 0 ? res : l1.appName.compareToIgnoreCase(l2.appName);
                        }
                    });
                    // Icons that fail to convert are skipped without counting, so the loop stops
                    // at four usable bitmaps in total, the new game's icon included.
                    for (AppUsageRecord rec : records) {
                        Bitmap bitmap = ResourceUtils.drawableToBitmap(AppIconLoader2.loadAppIcon(rec.packageName));
                        if (bitmap != null) {
                            iconList.add(bitmap);
                        }
                        if (iconList.size() == 4) {
                            break;
                        }
                    }

                    // A null collage leaves any existing shortcut untouched.
                    Bitmap collageIcon = CollageIconBuilder.createCollage(AppContext2.getContext(), iconList);
                    if (collageIcon != null) {
                        Intent collageIntent = new Intent();
                        collageIntent.setClass(AppContext2.getContext(), GameBoostPopActivity.class);
                        String collageTitle = AppContext2.getContext().getString(R.string.game_boost_shortcut_title);
                        // An existing shortcut is taken off first, so the new collage icon
                        // replaces it.
                        if (ShortcutUtils.hasShortcut(AppContext2.getContext(), collageTitle, collageIntent)) {
                            ShortcutUtils.removeShortcut(collageIntent, collageTitle);
                        }
                        ShortcutUtils.addShortcut(AppContext2.getContext(), collageIntent, collageIcon, collageTitle);
                    }
                    // Recorded whether or not the shortcut was built.
                    GameBoostProvider.addGameBoostApp(packageName);
                } else {
                    Logger3.debug("NewGameNotificationContent", "popGameBoostNotificationAndHandleResult() It's sleep time,Return!");
                }
            }
        }
    }

    /**
     * 创建清除通知intent
     */
    private PendingIntent createDeleteIntent(int deleteId) {
        // The action and type extra let a receiver tell which notification was dismissed, and
        // using deleteId as the request code keeps the PendingIntents of different types apart.
        Intent delIntent = new Intent("INTENT_ACTION_NOTIFICATION_IS_DELETED");
        delIntent.putExtra("INTENT_EXTRA_NOTIFICATION_TYPE", deleteId);
        return PendingIntent.getBroadcast(AppContext2.getContext(), deleteId, delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The span starts where %s sits in the unformatted string and runs for the highlight's length,
     * so it lines up only when %s is the first specifier, and format must contain %s. For "Boost
     * %s now" and "Chess", it colours indices 6 to 10 opaque red.
     */
    private SpannableString buildHighlightedTitle(String format, String highlight) {
        int startPos = format.indexOf("%s"),
            endPos = startPos + highlight.length();
        SpannableString ss = new SpannableString(String.format(format, highlight));
        ss.setSpan(new ForegroundColorSpan(0xFFFF0000), startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }
}
