/*
 * Decides whether to prompt the user about one app's cache junk, and then shows that prompt as a
 * notification, an alert activity or a banner. A check runs first, either checkValid with a
 * package or checkValidity behind an hour window. Both call checkValidInternal, which applies
 * settings, cooldown and daily-limit rules and then starts an asynchronous cache scan that fills
 * packageName and specificJunkSize. After a true result, an act method sets placementName and
 * calls performAction. performAction dispatches on the externalWay stored by that check and
 * records the display time in preferences.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.util.Calendar;
import java.util.List;

public class ExternalSpecificJunkFoundContent implements PlacementContent, UserPresentPlacementContent {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String EXTERNAL = "EXTERNAL_RR_CONTENT";

    /**
     * Display channel chosen during the check; performAction switches on it, so a passing check
     * must run first, and -1 ends the check as invalid.
     */
    private int externalWay;
    /**
     * Target app, set by checkValid or chosen by the scan when empty; checkValidity does not clear
     * it, so a value from an earlier call carries over.
     */
    private String packageName;
    /**
     * Set by the act methods just before performAction and used in intent extras and event names.
     */
    private String placementName;
    /**
     * Cache bytes of packageName from the last successful scan; stays 0 when the app is ignored or
     * absent from the results.
     */
    private long specificJunkSize;

    /**
     * Stores the package before checking, so the scan measures that app instead of picking the
     * largest one.
     */
    @Override
    public void checkValid(String packageName, PlacementContent.ContentCallback callback) {
        Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(String packageName, final Callback callback) packageName = " + packageName);
        this.packageName = packageName;
        checkValidInternal(new CheckCallback() {
            @Override
            public void onResult(boolean isValid) {
                callback.onResult(isValid);
            }
        });
    }

    /**
     * Unlike checkValid, this first requires the current hour to lie in [start, end); with the
     * defaults 18 and 23, hour 22 passes and hour 23 fails synchronously.
     */
    @Override
    public void checkValidity(UserPresentPlacementContent.ValidityCallback callback) {
        Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBack callBack)");
        int startTimeConfig = RemoteConfig.getInt(18, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "Junk", "AppsCreateJunk", "StartTimePoint"});
        int endTimeConfig = RemoteConfig.getInt(23, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "Junk", "AppsCreateJunk", "EndTimePoint"});
        Calendar calendar = Calendar.getInstance();
        // Despite its name, this holds the hour of day, 0 to 23.
        int currentTimeMillis = calendar.get(Calendar.HOUR_OF_DAY);
        if (currentTimeMillis < startTimeConfig || currentTimeMillis >= endTimeConfig) {
            callback.onResult(false);
            Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBack callBack) isValid: false, reason: startTimeConfig: " + startTimeConfig + ", endTimeConfig: " + endTimeConfig + ", currentTimeMillis: " + currentTimeMillis);
            return;
        }
        checkValidInternal(new CheckCallback() {
            @Override
            public void onResult(boolean isValid) {
                callback.onResult(isValid);
            }
        });
    }

    /**
     * Must follow a check that returned true, because performAction reads externalWay, packageName
     * and specificJunkSize left by it.
     */
    @Override
    public void actForAppBackToLauncher() {
        Logger3.log(EXTERNAL, "actForAppBackToLauncher()");
        placementName = "AppBackToLauncher";
        performAction();
    }

    /**
     * Same precondition as actForAppBackToLauncher; only the recorded placement name differs.
     */
    @Override
    public void actForUserPresent() {
        Logger3.log(EXTERNAL, "actForUserPresent()");
        placementName = "UserPresent";
        performAction();
    }

    /**
     * This key string is repeated literally in intent extras and event names below.
     */
    @Override
    public String getContentKey() {
        return "JunkExternalSpecificJunkFound";
    }

    /**
     * Runs the cheap synchronous rules in order and answers false at the first failure; only when
     * all pass does it start the cache scan, whose listener gives the final answer later. Each
     * branch here calls the callback once.
     */
    private void checkValidInternal(final CheckCallback callback) {
        if (!AppSettingsPrefs.getNotificationJunkSwitch(AppContext2.getContext())) {
            Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBackWrapper callback) isValid: false, reason: Setting switch is closed");
            callback.onResult(false);
            return;
        }
        // Kept in the field for performAction; -1 means no channel is available.
        externalWay = ExternalControlUtils.fetchValidExternalWay();
        if (externalWay == -1) {
            callback.onResult(false);
            Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBackWrapper callback) isValid: false, reason: externalWay = EXTERNAL_WAY_NONE");
            return;
        }
        // Skips the prompt shortly after a clean: a clean 10 minutes ago fails, 31 minutes ago
        // passes.
        if (System.currentTimeMillis() - CleanPrefs.getLastCleanTime() < 30 * 60 * 1000) {
            callback.onResult(false);
            Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBackWrapper callback) isValid: false, reason: no clean less than 30 min");
            return;
        }
        boolean contentEnable = RemoteConfig.getBoolean(true, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "Junk", "AppsCreateJunk", "Enable"});
        if (!contentEnable) {
            callback.onResult(false);
            Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBackWrapper callback) isValid: false, reason: contentEnable = false");
            return;
        }
        // Comma-separated millisecond timestamps of past displays, newest first as written by
        // performAction.
        String timeLabelStrWithComma = CleanPrefs.PrefStore.getString("PREF_EXTERNAL_SPECIFIC_JUNK_FOUND_CONTENT_DISPLAY_TIME", "");
        int todayDisplayCount = 0;
        // Cleared and rebuilt so entries from earlier days drop out; each kept entry is prepended,
        // so the rebuilt list ends up reversed, which does not change the count.
        CleanPrefs.PrefStore.putString("PREF_EXTERNAL_SPECIFIC_JUNK_FOUND_CONTENT_DISPLAY_TIME", "");
        if (!TextUtils.isEmpty(timeLabelStrWithComma)) {
            // Keep only today's display timestamps and count them
            String[] timeLabels = timeLabelStrWithComma.split(",");
            for (String timeLabel : timeLabels) {
                if (TimeUtils.isSameDay(System.currentTimeMillis(), Long.valueOf(timeLabel))) {
                    CleanPrefs.PrefStore.putString("PREF_EXTERNAL_SPECIFIC_JUNK_FOUND_CONTENT_DISPLAY_TIME", timeLabel + "," + CleanPrefs.PrefStore.getString("PREF_EXTERNAL_SPECIFIC_JUNK_FOUND_CONTENT_DISPLAY_TIME", ""));
                    todayDisplayCount++;
                }
            }
        }

        // Default 2: once two displays are already recorded today, the check fails.
        int displayCountLimitPerDay = RemoteConfig.getInt(2, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "Junk", "AppsCreateJunk", "DisplayCountLimitPerDay"});
        if (todayDisplayCount >= displayCountLimitPerDay) {
            callback.onResult(false);
            Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBackWrapper callback) isValid: false, reason: todayDisplayCount = " + todayDisplayCount);
            return;
        }
        // This time is shared with other junk-type content, and 0 when never set, so a first run
        // always clears the interval.
        long lastCardDisplayTimeMillis = CleanPrefs.PrefStore.getLong("PREF_LAST_JUNK_TYPE_CONTENT_DISPLAY_TIME", 0L);
        int timeInterval = RemoteConfig.getInt(3, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "Junk", "TimeIntervalInHour"});
        // With the default 3 hours, at least 10,800,000 ms must have passed since the last
        // junk-type display.
        if (System.currentTimeMillis() - lastCardDisplayTimeMillis < timeInterval * 60 * 60 * 1000) {
            callback.onResult(false);
            Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid(final CallBackWrapper callback) isValid: false, reason: Junk Type Content TimeInterval");
            return;
        }
        // Asynchronous; the fields set in the listener are what the later act methods display.
        AppCacheScanner.getInstance().startScan(new AppCacheScanner.ScanListener() {
            // Read once, when the listener is created at scan start.
            private List<String> excludedPackages = CleanPrefs.getIgnoredPackages();
            @Override
            public void onSucceeded(List<HSAppSysCache> resultList, long totalJunk) {
                // Reset so a previous scan's size never carries into this result.
                specificJunkSize = 0;
                // Without a given package, pick the app with the largest cache that is not ignored
                if (TextUtils.isEmpty(packageName)) {
                    for (HSAppSysCache appSysCache : resultList) {
                        // The strict comparison means that among equal sizes the first app in the
                        // list is kept.
                        if (!excludedPackages.contains(appSysCache.getPackageName()) && specificJunkSize < appSysCache.getSize()) {
                            specificJunkSize = appSysCache.getSize();
                            packageName = appSysCache.getPackageName();
                        }
                    }
                } else {
                    // An ignored package leaves specificJunkSize at 0.
                    if (!excludedPackages.contains(packageName)) {
                        // If the package appears more than once the last match wins; if absent,
                        // the size stays 0 and the threshold below fails.
                        for (HSAppSysCache appSysCache : resultList) {
                            if (TextUtils.equals(packageName, appSysCache.getPackageName())) {
                                specificJunkSize = appSysCache.getSize();
                            }
                        }
                    }
                }
                // Threshold is configured in KB and compared in bytes: the default 51,200 KB
                // becomes 52,428,800 bytes, which is 50 MB.
                int configKB = RemoteConfig.getInt(50 * 1024, new String[]{"Application", "ContentRecommendRule", "ExternalContent", "Junk", "AppsCreateJunk", "TriggerValue"});
                if (specificJunkSize < configKB * 1024) {
                    callback.onResult(false);
                    Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid() HSAppSysCacheManager.getInstance().startScanWithoutProgress() onSucceeded() isValid: false, reason: specificJunkSize: " + specificJunkSize);
                    return;
                }
                callback.onResult(true);
                Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid() HSAppSysCacheManager.getInstance().startScanWithoutProgress() onSucceeded() isValid: true");
            }

            @Override
            public void onFailed(int errorCode, String failMsg) {
                callback.onResult(false);
                Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent checkValid() HSAppSysCacheManager.getInstance().startScanWithoutProgress() onFailed() isValid: false, reason: junk scan fail failMsg: " + failMsg);
            }
        });
    }

    /**
     * Shows the prompt through the channel picked by the check, then writes both preferences that
     * checkValidInternal reads; these writes happen even when externalWay matches no case.
     */
    private void performAction() {
        switch (externalWay) {
            case 1:
                Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent action() externalWay: EXTERNAL_WAY_NOTIFICATION");
                ExternalNotification.sendNotification();
                showNotification();
                break;
            case 2:
                Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent action() externalWay: EXTERNAL_WAY_ALERT");
                ExternalAlert.sendAlert();
                showAlert();
                break;
            case 3:
                Logger3.log(EXTERNAL, "ExternalSpecificJunkFoundContent action() externalWay: EXTERNAL_WAY_BANNER");
                ExternalBanner.sendBanner();
                showBanner();
                break;
            default:
                break;
        }
        // Prepends the current time, keeping newest first; this is what the daily count reads.
        CleanPrefs.PrefStore.putString("PREF_EXTERNAL_SPECIFIC_JUNK_FOUND_CONTENT_DISPLAY_TIME",
                System.currentTimeMillis() + "," + CleanPrefs.PrefStore.getString("PREF_EXTERNAL_SPECIFIC_JUNK_FOUND_CONTENT_DISPLAY_TIME", ""));
        // Starts the shared interval that the TimeIntervalInHour rule measures from.
        CleanPrefs.PrefStore.putLong("PREF_LAST_JUNK_TYPE_CONTENT_DISPLAY_TIME", System.currentTimeMillis());
    }

    /**
     * Builds a custom-view notification whose tap opens HomeActivity on the junk function with
     * placement and origin extras.
     */
    private void showNotification() {
        NotificationManager nm = (NotificationManager) AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = AppContext2.getContext().getString(R.string.app_name);
        // Channels exist only from Android O; the channel id is the app package name, matching
        // setChannelId below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationChannel nc = new android.app.NotificationChannel(AppContext2.getContext().getPackageName(), channelName, NotificationManager.IMPORTANCE_HIGH);
            nc.enableLights(true);
            nc.setLightColor(Color.RED);
            nc.setShowBadge(true);
            nc.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(nc);
        }
        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_JUNK");
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        intent.putExtra("EXTRA_CONTENT_NAME", "JunkExternalSpecificJunkFound");
        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", true);
        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_JunkExternalSpecificJunkFound");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with this request
        // code, so the latest placementName is delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext2.getContext(), 803009, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.oh);
        Bitmap junkIconBitmap = ResourceUtils.vectorResToBitmap(AppContext2.getContext(), R.drawable.fa, ResourceUtils.dpToPx(40), ResourceUtils.dpToPx(40));
        remoteViews.setImageViewBitmap(R.id.a_q, junkIconBitmap);

        Drawable appIcon = AppIconLoader2.loadAppIcon(packageName);
        if (appIcon != null) {
            remoteViews.setImageViewBitmap(R.id.ee, ResourceUtils.drawableToBitmap2(appIcon));
        }

        String sizeStr = new FileSizeFormatter(specificJunkSize).text;
        String appName = AppNameProvider.getInstance().getAppName(packageName);
        // An unknown name becomes empty; indexOf then returns 0 and the highlight span has zero
        // length.
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }
        String desc = AppContext2.getContext().getString(R.string.aj9, appName, sizeStr);
        // Locates the app name inside the formatted text so only that part is colored.
        int startIndex = desc.indexOf(appName);
        Spannable descSpannableString = new SpannableString(desc);
        descSpannableString.setSpan(new ForegroundColorSpan(0xFF4285F4), startIndex, startIndex + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remoteViews.setTextViewText(R.id.xs, descSpannableString);

        remoteViews.setOnClickPendingIntent(R.id.sh, pendingIntent);

        Notification notification = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(AppContext2.getContext().getPackageName())
                .setSmallIcon(R.drawable.a_3)
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(0L)
                .build();
        // Auto-cancel is set on the flags directly as well as through the builder.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling the same id first replaces any earlier prompt from this content.
        nm.cancel(803009);
        try {
            nm.notify(803009, notification);
        } catch (SecurityException e) {
            // The exception is rethrown only when Logger3.isDebug() is true; otherwise the
            // notification is skipped without error.
            if (Logger3.isDebug()) {
                throw e;
            }
        }

        // Logged as viewed even when notify threw and was swallowed.
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", placementName + "_JunkExternalSpecificJunkFound", "Placement_Content_Controller", placementName + "_JunkExternalSpecificJunkFound_Notification");
    }

    /**
     * Fills the banner layout with icons and the highlighted description, wires two click handlers
     * and hands the view to ExternalBannerController.
     */
    private void showBanner() {
        View bannerView = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.eq, null);
        ImageView junkIcon = (ImageView) bannerView.findViewById(R.id.a_q);
        junkIcon.setImageResource(R.drawable.fa);

        ImageView appIcon = (ImageView) bannerView.findViewById(R.id.ee);
        appIcon.setVisibility(View.VISIBLE);
        // Loaded asynchronously into the view by package name, unlike the notification, which
        // needs a bitmap at build time.
        AppIconLoader.createRequest(AppContext2.getContext()).load(packageName).into(appIcon);

        String sizeStr = new FileSizeFormatter(specificJunkSize).text;
        String appName = AppNameProvider.getInstance().getAppName(packageName);
        // Same empty-name fallback as the notification, giving a zero-length highlight.
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }
        String desc = AppContext2.getContext().getString(R.string.aj9, appName, sizeStr);
        int startIndex = desc.indexOf(appName);
        Spannable descSpannableString = new SpannableString(desc);
        descSpannableString.setSpan(new ForegroundColorSpan(0xFF4285F4), startIndex, startIndex + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView descTextView = (TextView) bannerView.findViewById(R.id.xs);
        descTextView.setText(descSpannableString);

        // This handler only hides the banner.
        bannerView.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
            }
        });

        // This handler hides the banner, opens HomeActivity on the junk function, counts the click
        // and logs it.
        bannerView.findViewById(R.id.sh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBannerController.getInstance().hideBanner();
                Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_JUNK");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_JunkExternalSpecificJunkFound");
                AppContext2.getContext().startActivity(intent);

                ExternalBanner.clickBanner();
                EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName + "_JunkExternalSpecificJunkFound", "Placement_Content_Controller", placementName + "_JunkExternalSpecificJunkFound_Banner");
            }
        });
        ExternalBannerController.getInstance().showBanner(bannerView);

        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", placementName + "_JunkExternalSpecificJunkFound", "Placement_Content_Controller", placementName + "_JunkExternalSpecificJunkFound_Banner");
    }

    /**
     * Launches JunkAlertActivity, passing the highlighted description and package name as extras
     * for it to display.
     */
    private void showAlert() {
        Intent intent = new Intent(AppContext2.getContext(), JunkAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_PLACEMENT_NAME", placementName);
        intent.putExtra("EXTRA_CONTENT_NAME", "JunkExternalSpecificJunkFound");
        String sizeStr = new FileSizeFormatter(specificJunkSize).text;
        String appName = AppNameProvider.getInstance().getAppName(packageName);
        // Unlike the other two views, a missing name falls back to the package name, so the
        // highlight covers the package name.
        if (TextUtils.isEmpty(appName)) {
            appName = packageName;
        }
        String desc = AppContext2.getContext().getString(R.string.aj9, appName, sizeStr);
        int startIndex = desc.indexOf(appName);
        Spannable descSpannableString = new SpannableString(desc);
        descSpannableString.setSpan(new ForegroundColorSpan(0xFF4285F4), startIndex, startIndex + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        intent.putExtra("EXTRA_JUNK_DESC_HEAD", descSpannableString);
        intent.putExtra("EXTRA_JUNK_PACKAGE_NAME", packageName);
        AppContext2.getContext().startActivity(intent);

        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", placementName + "_JunkExternalSpecificJunkFound", "Placement_Content_Controller", placementName + "_JunkExternalSpecificJunkFound_Alert");
    }

    /**
     * Lets both public checks adapt checkValidInternal's single answer to their own callback
     * types.
     */
    interface CheckCallback {
        void onResult(boolean isValid);
    }
}
