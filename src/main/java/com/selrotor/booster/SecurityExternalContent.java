/*
 * Decides whether to push a security-scan reminder after the user is present, then shows it as a
 * notification, a placement activity or a banner. checkValidity runs a chain of gates: the user
 * setting, a remote-config switch, an available display way, a three-day scan window, a daily
 * display cap and a minimum gap between displays. onUserPresent asks ExternalControlUtils for the
 * display way again, records the display and shows it. Both sides share a comma-separated list of
 * display timestamps in an inter-process preferences file: recordDisplay appends to it, and
 * isContentValid prunes and counts it.
 */
package com.selrotor.booster;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Holds no fields; every check reads preferences, remote config and the clock again on each call.
 */
public class SecurityExternalContent implements UserPresentDelayedContent {

    @Override
    public void checkValidity(DelayedValidityCallback callback) {
        // Answers synchronously, so the callback gets its result before checkValidity returns.
        callback.onResult(isContentValid());
    }

    /**
     * Gates run in order, and the first one that fails logs its reason and returns at once. Later
     * steps, including the rewrite of the stored timestamp list, then do not run.
     */
    private boolean isContentValid() {
        if (!AppSettingsPrefs.getNotificationSecuritySwitch(AppContextHolder.getContext())) {
            Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() Setting switch is closed , result is false, Return");
            return false;
        }
        // The default is false, so the content stays off when this key is missing.
        final boolean enabled = RemoteConfig.getBoolean(false,
                new String[]{"Application", "ContentRecommendRule", "ExternalContent", "Security", "Enable"});
        if (!enabled) {
            Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() result = false. reason: is not enabled in config");
            return false;
        }

        // -1 means no display way. onUserPresent calls this again rather than receiving this
        // value, so the style is chosen at display time.
        final int validWay = ExternalControlUtils.fetchValidExternalWay();
        if (validWay == -1) {
            Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() result = false. reason: ExternalControlUtils.fetchValidExternalWay() = NONE");
            return false;
        }
        //If scanning valid time is within 3 days, then dont show it again.
        long lastScanningTime = SecurityPrefs.getLastScanTime(AppContextHolder.getContext());
        // Three days is 259,200,000 ms, which still fits in an int, so this product does not
        // overflow.
        if (System.currentTimeMillis() - lastScanningTime < 3 * 24 * 60 * 60 * 1000) {
            Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() result = false. reason: security scan recent days");
            return false;
        }

        int displayCount = 0;
        long lastDisplayTime = 0;
        final InterProcessPreferences sharedPreferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_security_external_content");
        // Each timestamp is followed by a comma, e.g. "1000,2000,". split drops the trailing empty
        // piece, which gives ["1000","2000"].
        String displayedTimes = sharedPreferences.getString("PREF_KEY_DISPLAYED_TIME", "");
        if (!TextUtils.isEmpty(displayedTimes)) {
            StringBuilder stringBuffer = new StringBuilder();
            // 过滤出一天之内显示的个数。作为计算 DisplayCountLimitPerDay 的条件
            String[] dispalyedTimeArray = displayedTimes.split(",");
            // Both counts the recent entries and rebuilds the list from them, so older entries are
            // dropped when it is written back.
            for (String displayedTime : dispalyedTimeArray) {
                if (TimeUtils.isWithinOneDay(System.currentTimeMillis(), Long.valueOf(displayedTime))) {
                    displayCount++;
                    stringBuffer.append(displayedTime).append(",");
                }
            }
            // Read from the unpruned array, because recordDisplay always appends. The newest time
            // is therefore used even if it has left the one-day window.
            lastDisplayTime = Long.valueOf(dispalyedTimeArray[dispalyedTimeArray.length - 1]);
            // When no entry is recent this stores an empty string, and the next call then starts
            // with lastDisplayTime 0.
            sharedPreferences.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", stringBuffer.toString());
        }
        final int maxDisplayCount = RemoteConfig.getInt(0, new String[]{
                "Application", "ContentRecommendRule", "ExternalContent", "Security", "DisplayCountLimitPerDay"});
        // The limit defaults to 0, so without this key 0 >= 0 holds and the content never shows.
        // With a limit of 2, two displays in the past day reject a third.
        if (displayCount >= maxDisplayCount) {
            Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() result = false. displayCount >= maxDisplayCount,Return! ");
            return false;
        }
        // Hours become ms: a value of 4 gives 14,400,000, so a display 3 hours ago blocks the next
        // one. lastDisplayTime 0 passes any positive interval.
        final int timeIntervalMillis = RemoteConfig.getInt(0, new String[]{
                "Application", "ContentRecommendRule", "ExternalContent", "Security", "TimeIntervalInHour"}) * 60 * 60 * 1000;
        if (System.currentTimeMillis() - lastDisplayTime <= timeIntervalMillis) {
            Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() result = false. limited by TimeIntervalInHour,Return! ");
            return false;
        }

        lastScanningTime = SecurityPrefs.getLastScanTime(AppContextHolder.getContext());
        if (System.currentTimeMillis() - lastScanningTime <= 3 * 24 * 60 * 60 * 1000) {
            Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() = false. Scan is not expired.");
            return false;
        }
        Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent isContentValid() = true");
        return true;
    }

    @Override
    public String getContentKey() {
        return "SecurityExternalSecurity";
    }

    /**
     * Maps display way 1, 2 and 3 to notification, placement activity and banner; any other value
     * shows and records nothing. Each branch records the display before building the UI, so the
     * display counts toward the daily cap even if showing fails.
     */
    @Override
    public void onUserPresent() {
        Logger3.d("EXTERNAL_RR_CONTENT", "SecurityExternalContent actForUserPresentDelayed()");
        final int validWay = ExternalControlUtils.fetchValidExternalWay();
        switch (validWay) {
            case 1:
                ExternalNotification.sendNotification();
                recordDisplay("UserPresentDelayed", "Notification");
                showNotification("UserPresentDelayed");
                break;
            case 2:
                ExternalAlert.sendAlert();
                recordDisplay("UserPresentDelayed", "Alert");
                startPlacementActivity("UserPresentDelayed");
                break;
            case 3:
                ExternalBanner.sendBanner();
                recordDisplay("UserPresentDelayed", "Banner");
                showBanner("UserPresentDelayed");
                break;
            default:
                break;
        }
    }

    /**
     * Logs a viewed event named from placement, content key and style, e.g.
     * "UserPresentDelayed_SecurityExternalSecurity_Banner". It then appends the current time and a
     * comma to the list that isContentValid reads and prunes.
     */
    private void recordDisplay(String placementName, String styleName) {
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content"
                , placementName + "_" + getContentKey(), "Placement_Content_Controller"
                , placementName + "_" + getContentKey() + "_" + styleName);
        //记录展示时间
        InterProcessPreferences sharedPreferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_security_external_content");
        String displayedTime = sharedPreferences.getString("PREF_KEY_DISPLAYED_TIME", "");
        displayedTime += System.currentTimeMillis() + ",";
        sharedPreferences.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", displayedTime);
    }

    private void startPlacementActivity(String placementName) {
        Intent placementIntent = new Intent(AppContextHolder.getContext(), PlacementActivity2.class);
        // Needed because the start comes from the application context, not from an activity.
        placementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        placementIntent.putExtra("EXTRA_PLACEMENT_NAME", placementName);

        AppContextHolder.getContext().startActivity(placementIntent);
    }


    /**
     * Builds a custom-layout notification with an icon, a day-count summary and a button that
     * opens HomeActivity on its security function.
     */
    private void showNotification(final String placementName) {
        final NotificationManager mNotificationManager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        final String appLabel = AppContextHolder.getContext().getString(R.string.app_name);
        // Android O以上需要设置channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, matching setChannelId below. On O and above a
            // notification needs its channel to exist, so this runs before notify.
            NotificationChannel channel = new NotificationChannel(AppContextHolder.getContext().getPackageName(), appLabel, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
        }
        final Intent resultIntent = new Intent(AppContextHolder.getContext(), HomeActivity.class);

        // CLEAR_TOP with SINGLE_TOP lets an existing HomeActivity at the top receive these extras
        // through onNewIntent instead of being recreated.
        resultIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        resultIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
        resultIntent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        resultIntent.putExtra("EXTRA_CONTENT_NAME", "SecurityExternalSecurity");
        resultIntent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        resultIntent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        resultIntent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalSecurity");
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras on each call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                AppContextHolder.getContext(),
                803012,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews rv = new RemoteViews(AppContextHolder.getContext().getPackageName(), R.layout.oh);

        int iconResId = R.drawable.a03;
        // The vector drawable is rasterized to a 40 dp square bitmap before it is put into the
        // remote view.
        Bitmap iconBitmap = ResourceUtils.vectorResToBitmap(AppContextHolder.getContext(), iconResId,
                ResourceUtils.dpToPx(40),ResourceUtils.dpToPx(40));
        rv.setImageViewBitmap(R.id.a_q, iconBitmap);
        final String notificationExtraDesc = AppContextHolder.getContext().getString(R.string.pb);
        long lastClearTime = SecurityPrefs.getLastScanTime(AppContextHolder.getContext());
        // Whole days since the scan, by integer division: 5.5 days gives 5. When the stored time
        // is 0 or less, the count stays at 3.
        int dayCount = 3;
        if(lastClearTime>0) {
            dayCount = (int) ((System.currentTimeMillis() - lastClearTime) / 24 / 3600 / 1000);
        }
        // The index of "%d" in the raw string is where the number starts after formatting. For
        // "Not scanned for %d days", %d is at 16, and dayCount 12 colors 16..18, which is "12".
        // Without "%d" the text is set uncolored.
        int startPos = notificationExtraDesc.indexOf("%d");
        if (startPos >= 0) {
            SpannableString span = new SpannableString(AppContextHolder.getContext().getString(R.string.pb,dayCount));
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#4285f4")), startPos, startPos + String.valueOf(dayCount).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rv.setTextViewText(R.id.xs, span);
        } else {
            rv.setTextViewText(R.id.xs, AppContextHolder.getContext().getString(R.string.pb,dayCount));
        }
        rv.setTextViewText(R.id.sh, AppContextHolder.getContext().getString(R.string.a7j));
        // The button and the notification body share one PendingIntent, so both taps open the same
        // screen.
        rv.setOnClickPendingIntent(R.id.sh, resultPendingIntent);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContextHolder.getContext())
                .setChannelId(AppContextHolder.getContext().getPackageName())
                .setSmallIcon(R.drawable.a_5)
                .setContent(rv)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setWhen(0L);
        android.app.Notification notification;
        notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Reusing id 803012 after cancelling keeps at most one such notification, replacing any
        // earlier one.
        mNotificationManager.cancel(803012);
        mNotificationManager.notify(803012, notification);
    }

    /**
     * The day count and its highlight follow the same rules as in showNotification; the finished
     * view goes to ExternalBannerController.
     */
    private void showBanner(final String placementName) {
        View mBannerView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.eq, null);
        ImageView iconIv = (ImageView) mBannerView.findViewById(R.id.a_q);
        iconIv.setImageResource(R.drawable.a02);
        TextView summaryTv = (TextView) mBannerView.findViewById(R.id.xs);
        final String notificationExtraDesc = AppContextHolder.getContext().getString(R.string.pb);
        long lastClearTime = SecurityPrefs.getLastScanTime(AppContextHolder.getContext());
        int dayCount = 3;
        if(lastClearTime>0) {
            dayCount = (int) ((System.currentTimeMillis() - lastClearTime) / 24 / 3600 / 1000);
        }
        int startPos = notificationExtraDesc.indexOf("%d");
        if (startPos >= 0) {
            SpannableString span = new SpannableString(AppContextHolder.getContext().getString(R.string.pb,dayCount));
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#4285f4")), startPos, startPos + String.valueOf(dayCount).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            summaryTv.setText(span);
        } else {
            summaryTv.setText(AppContextHolder.getContext().getString(R.string.pb,dayCount));
        }
        View notInterestedView = mBannerView.findViewById(R.id.pj);
        // Dismissing only hides the banner; nothing is logged or recorded.
        notInterestedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExternalBannerController.getInstance().hideBanner();
            }
        });
        Button actionBtn = (Button) mBannerView.findViewById(R.id.sh);
        actionBtn.setText(R.string.a7j);
        // Hides the banner first, then reports the click and logs it with the viewed event's names
        // plus "_Banner". Last, it opens HomeActivity on the security function.
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExternalBannerController.getInstance().hideBanner();
                ExternalBanner.clickBanner();
                EventLogger.logEvent("External_Content_Clicked", "Placement_Content",
                        placementName + "_" + "SecurityExternalSecurity", "Placement_Content_Controller",
                        placementName + "_" + "SecurityExternalSecurity" + "_Banner");
                Intent homeActivityIntent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
                homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                homeActivityIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
                homeActivityIntent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                homeActivityIntent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME",
                        placementName + "_" + "SecurityExternalSecurity");
                AppContextHolder.getContext().startActivity(homeActivityIntent);
            }
        });
        ExternalBannerController.getInstance().showBanner(mBannerView);
    }

}
