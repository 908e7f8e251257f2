/*
 * Decides whether to show a reminder about found junk files when the user becomes present, and
 * then shows it as a notification, a full-screen alert or a banner. checkValidity runs its gates
 * in a fixed order: local setting, an available external way, time since the last clean, the
 * remote enable flag, today's display count, and the interval since the last junk-type display.
 * Only when every gate passes does it start a junk scan, and the scan's finished callback gives
 * the final answer. The chosen way is kept in externalWay and the scan size in totalJunkSize,
 * which onUserPresent and the three show methods read later. onUserPresent records each display in
 * two preferences that the count and interval gates read on the next check.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

public class ExternalJunkFoundContent implements ContentPresenter {

    /**
     * Way picked by the last checkValidity; onUserPresent maps 1, 2 and 3 to notification, alert
     * and banner, and -1 means none. It stays at Java's default 0 until checkValidity reaches step
     * 2.
     */
    private int externalWay;
    /**
     * Total size from the last finished scan, formatted by FileSizeFormatter in each show method;
     * it stays 0 if no scan has finished yet.
     */
    private long totalJunkSize;

    /**
     * Each gate that fails reports false and returns without scanning. When all gates pass, the
     * answer comes only from onFinished, so the callback may fire asynchronously after this method
     * returns.
     */
    @Override
    public void checkValidity(final PresenterCallback callback) {
        Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed()");
        // 1. 外部設定開關檢查
        if (!AppSettingsPrefs.getNotificationJunkSwitch(AppContextHolder.getContext())) {
            Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() isValid: false, reason: Setting switch is closed");
            callback.onResult(false);
            return;
        }

        // 2. 使用識別外部叫醒方式
        externalWay = ExternalControlUtils.fetchValidExternalWay();
        // -1 means no way is available, as the log message names it; externalWay is stored even
        // when this gate fails.
        if (externalWay == -1) {
            callback.onResult(false);
            Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() isValid: false, reason: externalWay = ExternalControlConstant.EXTERNAL_WAY_NONE");
            return;
        }

        // 3. 僅在距離上次清理30min以前，才會彈通知提醒清理
        long lastCleanTime = CleanPrefs.getLastCleanTime();
        // 30 * 60 * 1000 is 1,800,000 ms. For example, a clean 10 minutes ago gives 600,000, which
        // is under 1,800,000, so the check fails; a stored time near 0 always passes.
        if (System.currentTimeMillis() - lastCleanTime < 30 * 60 * 1000) {
            callback.onResult(false);
            Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() isValid: false, reason: no clean less than 30 min");
            return;
        }

        // 4. 雲端開關檢查
        boolean contentEnable = RemoteConfig.getBoolean(true, "Application", "ContentRecommendRule", "ExternalContent", "Junk", "AllJunk", "Enable");
        if (!contentEnable) {
            callback.onResult(false);
            Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() isValid: false, reason: contentEnable = " + false);
            return;
        }

        // 5. 如果用戶今天已經收到超過配置的數量時就不再彈窗 ----start
        String displayTimes = CleanPrefs.PrefStore.getString("PREF_EXTERNAL_JUNK_FOUND_CONTENT_DISPLAY_TIME", "");
        CleanPrefs.PrefStore.putString("PREF_EXTERNAL_JUNK_FOUND_CONTENT_DISPLAY_TIME", "");
        int todayDisplayCount = 0;
        if (!TextUtils.isEmpty(displayTimes)) {
            // String.split drops the trailing empty piece left by the final comma, so Long.valueOf
            // sees only timestamps.
            String[] displayTimesArray = displayTimes.split(",");
            for (String displayTime : displayTimesArray) {
                // 只保留今天的展示时间
                if (TimeUtils.isSameDay(System.currentTimeMillis(), Long.valueOf(displayTime))) {
                    CleanPrefs.PrefStore.putString("PREF_EXTERNAL_JUNK_FOUND_CONTENT_DISPLAY_TIME"
                            , displayTime + "," + CleanPrefs.PrefStore.getString("PREF_EXTERNAL_JUNK_FOUND_CONTENT_DISPLAY_TIME", ""));
                    ++todayDisplayCount;
                }
            }
        }
        int maxCountLimitPerDay = RemoteConfig.getInt(2, "Application", "ContentRecommendRule", "ExternalContent", "Junk", "AllJunk", "DisplayCountLimitPerDay");
        // The limit is the largest number of displays allowed per day: with a limit of 2 and two
        // entries today, 2 >= 2 fails the gate.
        if (todayDisplayCount >= maxCountLimitPerDay) {
            callback.onResult(false);
            Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() isValid: false, reason: todayDisplayCount = " + todayDisplayCount);
            return;
        }
        // 如果用戶今天已經收到超過配置的數量時就不再彈窗 ----end

        // 6. 检查距离上次显示Junk类内容的间隔时长
        long lastDisplayTime = CleanPrefs.PrefStore.getLong("PREF_LAST_JUNK_TYPE_CONTENT_DISPLAY_TIME", 0L);
        // The hour setting is converted to milliseconds: 3 hours gives 3 * 60 * 60 * 1000 =
        // 10,800,000 ms. A missing last display time reads as 0L, so the gate passes.
        long timeInterval = RemoteConfig.getInt(3, "Application", "ContentRecommendRule", "ExternalContent", "Junk", "TimeIntervalInHour") * 60 * 60 * 1000;
        if ((System.currentTimeMillis() - lastDisplayTime) < timeInterval) {
            callback.onResult(false);
            Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() isValid: false, reason: Junk Type Content TimeInterval");
            return;
        }

        // 7. 判定是否可以弹窗
        JunkCleanManager.getInstance().startScan(new JunkCleanManager.JunkCleanListener() {

            // The decision is made only in onFinished; onProgress does nothing.
            @Override
            public void onProgress(JunkCleanManager.JunkCleanResult junkCleanResult) {
            }

            @Override
            public void onFinished(JunkCleanItem junkCleanItem) {
                totalJunkSize = junkCleanItem.getResult().getTotalSize();
                // TriggerValue is multiplied by 1024. With 100 the threshold is 102,400, and a
                // total of exactly 102,400 is enough because only smaller totals fail.
                long triggerValue = RemoteConfig.getInt(100, "Application", "ContentRecommendRule", "ExternalContent", "Junk", "AllJunk", "TriggerValue") * 1024;
                if (totalJunkSize < triggerValue) {
                    callback.onResult(false);
                    Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() Sweeper.getInstance().startScan() onSuccess() isValid: false, reason: totalJunkSize = " + totalJunkSize);
                } else {
                    callback.onResult(true);
                    Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent checkValidDelayed() Sweeper.getInstance().startScan() onSuccess() isValid: true");
                }
            }
        });
    }

    /**
     * Dispatches on externalWay from the last checkValidity: each case first calls the matching
     * External send method, then builds and shows its own view. Whatever the way, even one no case
     * matches, the current time is then prepended to the display list and saved as the last
     * junk-type display time, which steps 5 and 6 read on the next check.
     */
    @Override
    public void onUserPresent() {
        switch (externalWay) {
            case 1:
                Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent actForUserPresentDelayed() externalWay: EXTERNAL_WAY_NOTIFICATION");
                ExternalNotification.sendNotification();
                showNotification();
                break;
            case 2:
                Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent actForUserPresentDelayed() externalWay: EXTERNAL_WAY_ALERT");
                ExternalAlert.sendAlert();
                showAlert();
                break;
            case 3:
                Logger3.log("EXTERNAL_RR_CONTENT", "ExternalJunkFoundContent actForUserPresentDelayed() externalWay: EXTERNAL_WAY_BANNER");
                ExternalBanner.sendBanner();
                showBanner();
                break;
        }

        // 更新内容展示次数相关信息
        CleanPrefs.PrefStore.putString("PREF_EXTERNAL_JUNK_FOUND_CONTENT_DISPLAY_TIME"
                , System.currentTimeMillis() + "," + CleanPrefs.PrefStore.getString("PREF_EXTERNAL_JUNK_FOUND_CONTENT_DISPLAY_TIME", ""));
        CleanPrefs.PrefStore.putLong("PREF_LAST_JUNK_TYPE_CONTENT_DISPLAY_TIME", System.currentTimeMillis());
    }

    @Override
    public String getContentKey() {
        return "JunkExternalJunkFound";
    }

    /**
     * Posts a custom-layout notification whose tap opens HomeActivity on the junk function. The
     * extras carry the placement, the content key and the origin
     * "UserPresentDelayed_JunkExternalJunkFound".
     */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String name = AppContextHolder.getContext().getString(R.string.app_name);
        // A channel is created only on API 26 and up, where notifications need one. Its id is the
        // package name, the same id passed to setChannelId below.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppContextHolder.getContext().getPackageName(), name
                    , NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_JUNK");
        intent.putExtra("EXTRA_PLACEMENT_NAME", "UserPresentDelayed");
        intent.putExtra("EXTRA_CONTENT_NAME", getContentKey());
        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", "UserPresentDelayed_" + getContentKey());
        // 803007 is used both as this request code and as the notification id below.
        // FLAG_UPDATE_CURRENT makes a later call with the same request code replace the extras of
        // the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContextHolder.getContext(), 803007, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(AppContextHolder.getContext().getPackageName(), R.layout.of);
        // The vector drawable is rendered to a 40 dp square bitmap, since the RemoteViews image is
        // set from a bitmap here.
        views.setImageViewBitmap(R.id.a_q, ResourceUtils.vectorResToBitmap(AppContextHolder.getContext(), R.drawable.a17, ResourceUtils.dpToPx(40), ResourceUtils.dpToPx(40)));

        FileSizeFormatter format = new FileSizeFormatter(totalJunkSize);
        String desc = AppContextHolder.getContext().getString(R.string.v9, format.text);
        // The formatted size is found inside the localized sentence, and a span in the opaque ARGB
        // color 0xFF4285F4 covers exactly format.text. showBanner and showAlert repeat these
        // steps.
        int start = desc.indexOf(format.text);
        SpannableString sb = new SpannableString(desc);
        sb.setSpan(new ForegroundColorSpan(0xFF4285F4), start, start + format.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        views.setTextViewText(R.id.xs, sb);
        views.setTextViewText(R.id.xt, AppContextHolder.getContext().getString(R.string.ig));
        views.setOnClickPendingIntent(R.id.sh, pendingIntent);

        // The custom RemoteViews form the body, and the same PendingIntent is both the content
        // intent and the click action of view sh.
        Notification notification = new NotificationCompat.Builder(AppContextHolder.getContext())
                .setChannelId(AppContextHolder.getContext().getPackageName())
                .setSmallIcon(R.drawable.a_3)
                .setContent(views)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(0L)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling the same id first removes any earlier reminder before the new one is posted.
        manager.cancel(803007);
        try {
            manager.notify(803007, notification);
        } catch (SecurityException e) {
            if (Logger3.isDebug()) {
                throw e;
            }
        }

        // The last label ends in _Notification; the banner and alert paths log the same event with
        // _Banner and _Alert.
        EventLogger.logEvent("External_Content_Viewed"
                , "Placement_Content"
                , "UserPresentDelayed_" + getContentKey()
                , "Placement_Content_Controller"
                , "UserPresentDelayed_" + getContentKey() + "_Notification");
    }

    /**
     * Builds the banner view and wires a close handler and an open handler, then hands the view to
     * ExternalBannerController and logs the view event.
     */
    private void showBanner() {
        View contentView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.ep, null);
        ((ImageView) contentView.findViewById(R.id.a_q)).setImageResource(R.drawable.d8);
        TextView descHead = (TextView) contentView.findViewById(R.id.xs);

        FileSizeFormatter format = new FileSizeFormatter(totalJunkSize);
        String desc = AppContextHolder.getContext().getString(R.string.v9, format.text);
        int start = desc.indexOf(format.text);
        SpannableString sb = new SpannableString(desc);
        sb.setSpan(new ForegroundColorSpan(0xFF4285F4), start, start + format.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descHead.setText(sb);
        ((TextView) contentView.findViewById(R.id.xt)).setText(AppContextHolder.getContext().getString(R.string.ig));

        // View pj only hides the banner, with no navigation or click event.
        contentView.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
            }
        });

        // View sh hides the banner, opens HomeActivity on the junk function and logs a click. Its
        // intent carries only the origin names, without the placement and content extras that the
        // notification intent has.
        contentView.findViewById(R.id.sh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
                Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_JUNK");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", "UserPresentDelayed_" + getContentKey());
                AppContextHolder.getContext().startActivity(intent);
                ExternalBanner.clickBanner();

                EventLogger.logEvent("External_Content_Clicked"
                        , "Placement_Content"
                        , "UserPresentDelayed_" + getContentKey()
                        , "Placement_Content_Controller"
                        , "UserPresentDelayed_" + getContentKey() + "_Banner");
            }
        });

        ExternalBannerController.getInstance().showBanner(contentView);
        EventLogger.logEvent("External_Content_Viewed"
                , "Placement_Content"
                , "UserPresentDelayed_" + getContentKey()
                , "Placement_Content_Controller"
                , "UserPresentDelayed_" + getContentKey() + "_Banner");
    }

    /**
     * The highlighted sentence is passed as a CharSequence extra, which JunkAlertActivity reads
     * with getCharSequenceExtra. No EXTRA_JUNK_PACKAGE_NAME is added, so the alert takes the
     * branch that shows the d8 icon.
     */
    private void showAlert() {
        Intent intent = new Intent(AppContextHolder.getContext(), JunkAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_PLACEMENT_NAME", "UserPresentDelayed");
        intent.putExtra("EXTRA_CONTENT_NAME", getContentKey());

        FileSizeFormatter format = new FileSizeFormatter(totalJunkSize);
        String desc = AppContextHolder.getContext().getString(R.string.v9, format.text);
        int start = desc.indexOf(format.text);
        SpannableString sb = new SpannableString(desc);
        sb.setSpan(new ForegroundColorSpan(0xFF4285F4), start, start + format.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        intent.putExtra("EXTRA_JUNK_DESC_HEAD", sb);
        intent.putExtra("EXTRA_JUNK_DESC_SUB", AppContextHolder.getContext().getString(R.string.ig));

        // The intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires when startActivity is
        // called from a Context that is not an Activity.
        AppContextHolder.getContext().startActivity(intent);
        EventLogger.logEvent("External_Content_Viewed"
                , "Placement_Content"
                , "UserPresentDelayed_" + getContentKey()
                , "Placement_Content_Controller"
                , "UserPresentDelayed_" + getContentKey() + "_Alert");
    }
}
