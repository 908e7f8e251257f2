/*
 * Decides whether to suggest cleaning browsing history, then presents it as an alert activity, a
 * banner or a notification. All three check entry points run the same validation on a new thread
 * and post the boolean back on the main thread; only the CheckCallback path also enforces
 * configured hours. Validation sets placementType and stores the history count, and showPlacement
 * reads both later when a user-present or back-to-launcher hook fires, so a successful check must
 * come before a display. Each display appends a timestamp to inter-process preferences, and the
 * next validation counts these against the daily limit and the minimum interval.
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
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 浏览器数据清理提示
 */
public class BrowsingHistoryContent implements PlacementContent, ContentChecker, ContentPresenter {

    /**
     * Holds 0 until a validation reaches the external-way step. Then 1 selects notification, 2
     * alert, 3 banner, and -1 means none; any value other than 1 to 3 makes showPlacement do
     * nothing.
     */
    private int placementType; // 当前的placement的类型，根据ExternalControlUtils.fetchValidExternalWay 方法获取。展示相时使用

    @Override
    public void checkContent(String placementName, ContentCallback callback) {
        // The placement name is not used here; the three check methods differ only in which
        // callback type ValidThread receives.
        new Thread(new ValidThread(callback)).start();

    }

    @Override
    public void checkValidity(CheckCallback callback) {
        new Thread(new ValidThread(callback)).start();
    }

    @Override
    public void checkValidity(PresenterCallback callback) {
        new Thread(new ValidThread(callback)).start();
    }

    @Override
    public void onUserPresent() {
        Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent actForUserPresentDelayed()");
        showPlacement("UserPresentDelayed");
    }

    @Override
    public void actForUserPresent() {
        Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent actForUserPresent()");
        showPlacement("UserPresent");
    }

    @Override
    public void onAppBackToLauncher() {
        Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent actForAppBackToLauncher()");
        showPlacement("AppBackToLauncher");

    }

    @Override
    public String getContentKey() {
        return "SecurityExternalBrowsingHistory";
    }

    /**
     * Exactly one of the three callback fields is set, chosen by the constructor used. run() uses
     * whichever one is non-null to decide both the hour check and where to deliver the result.
     */
    private class ValidThread implements Runnable {
        private PlacementContent.ContentCallback contentCallback;
        private ContentChecker.CheckCallback checkCallback;
        private ContentPresenter.PresenterCallback presenterCallback;

        ValidThread(PlacementContent.ContentCallback callback) {
            this.contentCallback = callback;
        }

        ValidThread(ContentChecker.CheckCallback callback) {
            this.checkCallback = callback;
        }

        ValidThread(ContentPresenter.PresenterCallback callback) {
            this.presenterCallback = callback;
        }

        @Override
        public void run() {
            boolean finalResult;
            // only the checker is also limited to the configured hours of the day
            if (checkCallback != null) {
                int startTimePoint = RemoteConfig.getInt(0, new String[]{"Application",
                        "ContentRecommendRule", "ExternalContent",
                        "BrowsingHistory", "StartTimePoint"});
                int endTimePoint = RemoteConfig.getInt(0, new String[]{"Application",
                        "ContentRecommendRule", "ExternalContent",
                        "BrowsingHistory", "EndTimePoint"});
                Calendar calendar = Calendar.getInstance();
                int indexTime = calendar.get(Calendar.HOUR_OF_DAY);
                // The window includes the start hour and excludes the end hour. For example, start
                // 9 and end 21 allow 9:00 through 20:59. With both defaults at 0, no hour passes.
                boolean isAvailableHours = startTimePoint <= indexTime && endTimePoint > indexTime;

                if (!isAvailableHours) {
                    Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent checkValid() result = false. current time is not available." + " startTime:" + startTimePoint + " endTime:" + endTimePoint);
                }

                // Because && short-circuits, outside the window isContentValid is not called, so
                // placementType, the stored display times and the history count stay untouched.
                finalResult = isAvailableHours && isContentValid();
            } else {
                finalResult = isContentValid();
            }


            // Results are delivered on the main thread whatever thread ran the check.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (contentCallback != null) {
                        contentCallback.onResult(finalResult);
                    } else if (checkCallback != null) {
                        checkCallback.onResult(finalResult);
                    } else if (presenterCallback != null) {
                        presenterCallback.onResult(finalResult);
                    }
                }
            });
        }
    }

    /**
     * Checks run in a fixed order: user setting, remote enable flag, external way, daily count,
     * interval, history count. The first failure returns false. Along the way it sets
     * placementType, rewrites the stored display times and saves the history count.
     */
    private boolean isContentValid() {
        if (!AppSettingsPrefs.getNotificationBrowsingHistorySwitch(AppContext2.getContext())) {
            Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent isContentValid() Setting switch is closed , result is false, Return");
            return false;
        } else if (!RemoteConfig.getBoolean(false, new String[]{"Application",
                "ContentRecommendRule", "ExternalContent",
                "BrowsingHistory", "Enable"})) {
            Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent isContentValid() result = false. reason: is not enabled in config");
            return false;
        } else {
            // Stored in the field so showPlacement later uses the way chosen at check time.
            placementType = ExternalControlUtils.fetchValidExternalWay();
            if (placementType == -1) {
                Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent isContentValid() result = false. reason: ExternalControlUtils.fetchValidExternalWay() = NONE");
                return false;
            } else {
                InterProcessPreferences interProcessPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_browsing_history_external_content");
                String lastDisplayTimeString = interProcessPrefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "");
                long lastDisplayTime = 0;
                int displayCount = 0;
                // The stored value is millisecond timestamps, each followed by a comma as appended
                // by recordDisplay. Only today's entries are counted and written back, which
                // prunes older ones. For example, "100,200,T1,T2," with T1 and T2 from today gives
                // a count of 2 and is rewritten as "T1,T2,".
                if (!TextUtils.isEmpty(lastDisplayTimeString)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String[] timeArray = lastDisplayTimeString.split(",");
                    for (String time : timeArray) {
                        if (DateUtils.isSameDay(System.currentTimeMillis(), Long.valueOf(time))) { //same day
                            displayCount++;
                            stringBuilder.append(time).append(",");
                        }
                    }
                    // The last entry is the newest display, because recordDisplay only appends; it
                    // is taken from the full list, whether or not it is from today.
                    lastDisplayTime = Long.valueOf(timeArray[timeArray.length - 1]);
                    interProcessPrefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", stringBuilder.toString());
                }

                int maxDisplayCount = RemoteConfig.getInt(0, new String[]{"Application",
                        "ContentRecommendRule", "ExternalContent",
                        "BrowsingHistory", "DisplayCountLimitPerDay"});
                // With the default limit of 0, even a count of 0 fails, so the content appears
                // only when remote config sets a positive limit.
                if (displayCount >= maxDisplayCount) {
                    Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent isContentValid() result = false. displayCount >= maxDisplayCount," + "Return! ");
                    return false;
                }

                int timeIntervalInHour = RemoteConfig.getInt(0, new String[]{"Application",
                        "ContentRecommendRule", "ExternalContent",
                        "BrowsingHistory", "TimeIntervalInHour"});

                // For example, an interval of 4 hours is 14,400,000 ms, so a display 3 hours ago
                // blocks this one. With nothing stored, lastDisplayTime is 0 and the difference is
                // the whole current time.
                if (System.currentTimeMillis() - lastDisplayTime <= timeIntervalInHour * 60 * 60 * 1000) {
                    Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent isContentValid() result = false. limited by TimeIntervalInHour," + "Return! ");
                    return false;
                }
            }


            // A count of zero or less means there is nothing to clean and ends the check.
            int count = AdConfigFactory.getBrowserHistoryCount();

            if (count <= 0) {
                Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent isContentValid() = false." + "Browsing history not exist.");
                return false;
            }

            // Saved so showNotification and showBanner can read the count later on the main
            // thread.
            SecurityProvider.setBrowserHistoryCount(AppContext2.getContext(), count);

            Logger3.log("EXTERNAL_RR_CONTENT", "BrowsingHistoryExternalContent isContentValid() = true");

            return true;
        }
    }

    /**
     * Each case sends its external event, records the display, then shows the content. A
     * placementType outside 1 to 3 shows nothing and records nothing, so the daily count is not
     * affected.
     */
    private void showPlacement(String placementName) {
        switch (placementType) {
            case 2:
                ExternalAlert.sendAlert();
                recordDisplay(placementName, "Alert"); //record
                openHistoryActivity(placementName);
                break;
            case 3:
                ExternalBanner.sendBanner();
                recordDisplay(placementName, "Banner");
                showBanner(placementName);
                break;
            case 1:
                ExternalNotification.sendNotification();
                recordDisplay(placementName, "Notification");
                showNotification(placementName);
                break;

        }
    }

    /**
     * Logs the view, then appends the current time and a comma to the stored list, which is the
     * format isContentValid parses.
     */
    private void recordDisplay(String placementName, String dialogName) {
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", placementName + "_" + getContentKey(), "Placement_Content_Controller", placementName + "_" + getContentKey() + "_" + dialogName);

        //record
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_browsing_history_external_content");

        prefs.putStringInterProcess("PREF_KEY_DISPLAYED_TIME", prefs.getStringInterProcess("PREF_KEY_DISPLAYED_TIME", "") + String.valueOf(
                System.currentTimeMillis() + ","));
    }

    private void openHistoryActivity(String placementName) {
        Intent intent = new Intent(AppContext2.getContext(), BrowsingHistoryAlertActivity.class);

        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext2.getContext().startActivity(intent);
    }

    private void showNotification(String placementName) {
        NotificationManager notificationManager = (NotificationManager) AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = AppContext2.getContext().getString(R.string.app_name);
        // On Android O and later a channel is required; its id is the package name, and the
        // builder below uses the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppContext2.getContext().getPackageName(), appName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        intent.putExtra("EXTRA_CONTENT_NAME", "SecurityExternalBrowsingHistory");
        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);

        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalBrowsingHistory");


        // The fixed id is also the PendingIntent request code. Cancelling before notifying
        // replaces any earlier notification with this id.
        int notificationID = 803014;

        PendingIntent contentIntent = PendingIntent.getActivity(AppContext2.getContext(), notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteView = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.oh);
        remoteView.setImageViewBitmap(R.id.a_q, ResourceUtils.vectorResToBitmap(AppContext2.getContext(), R.drawable.zx, ResourceUtils.dpToPx(40), ResourceUtils.dpToPx(40)));

        int count = SecurityProvider.getBrowserHistoryCount(AppContext2.getContext());

        // The unformatted plural text is fetched only to find where "%d" sits, and the count is
        // then highlighted at that index in the formatted text. For example, "%d items" with count
        // 12 becomes "12 items", and the span covers indexes 0 to 2. This works because the text
        // before "%d" is the same after formatting.
        String startString = AppContext2.getContext().getResources().getQuantityString(R.plurals.s, count);
        int startIndex = startString.indexOf("%d");

        // Without a "%d" in the template, the formatted text is shown with no highlight.
        if (startIndex < 0) {
            remoteView.setTextViewText(R.id.xs, AppContext2.getContext().getResources().getQuantityString(R.plurals.s, count, count));
        } else {
            String describeString = AppContext2.getContext().getResources().getQuantityString(R.plurals.s, count, count);

            SpannableString spannableString = new SpannableString(describeString);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4285f4")), startIndex, startIndex + String.valueOf(count).length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


            remoteView.setTextViewText(R.id.xs, spannableString);
        }

        remoteView.setTextViewText(R.id.sh, AppContext2.getContext().getString(R.string.ih));
        // The button inside the custom layout gets the same intent as tapping the notification
        // itself.
        remoteView.setOnClickPendingIntent(R.id.sh, contentIntent);

        Notification mBuilder = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(AppContext2.getContext().getPackageName())
                .setSmallIcon(R.drawable.a_5)
                .setContent(remoteView)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(0L)
                .build();

        mBuilder.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.cancel(notificationID);
        notificationManager.notify(notificationID, mBuilder);
    }

    /**
     * Builds the banner view with the same count highlighting as the notification. The close
     * element only hides the banner; the button hides it, reports the click, logs an event and
     * opens the security section of HomeActivity.
     */
    private void showBanner(final String placementName) {
        View view = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.eq, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.a_q);
        imageView.setImageResource(R.drawable.zw);

        TextView textView = (TextView) view.findViewById(R.id.xs);

        int count = SecurityProvider.getBrowserHistoryCount(AppContext2.getContext());
        String startString = AppContext2.getContext().getResources().getQuantityString(R.plurals.s, count);
        int startIndex = startString.indexOf("%d");

        if (startIndex < 0) {
            textView.setText(AppContext2.getContext().getResources().getQuantityString(R.plurals.s, count, count));
        } else {
            String describeString = AppContext2.getContext().getResources().getQuantityString(R.plurals.s, count, count);

            SpannableString spannableString = new SpannableString(describeString);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4285f4")), startIndex, startIndex + String.valueOf(count).length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        }

        // Closing the banner logs no click event.
        view.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
            }
        });

        Button button = (Button) view.findViewById(R.id.sh);
        button.setText(R.string.ih);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExternalBannerController.getInstance().hideBanner();
                ExternalBanner.clickBanner();

                //record click event
                EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName + "_SecurityExternalBrowsingHistory",
                        "Placement_Content_Controller", placementName + "_SecurityExternalBrowsingHistory_Banner");

                Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalBrowsingHistory");

                AppContext2.getContext().startActivity(intent);
            }
        });
        // The banner is handed to the controller only after every listener is attached.
        ExternalBannerController.getInstance().showBanner(view);
    }
}
