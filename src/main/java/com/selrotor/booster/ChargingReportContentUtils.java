/*
 * Decides whether the charging report may be recommended as content, and records when it is viewed
 * or clicked. isValid combines the feature flag, a remote-config switch, a display-count limit and
 * a minimum interval, reading the count and last display time from the shared inter-process
 * preferences. onViewed writes those same two values, so the next isValid call sees the new count
 * and time. onClicked turns the charging report switch on, which also makes later isValid calls
 * return false, then shows a toast and logs the click.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ChargingReportContentUtils {

    private static final String TAG = "RR_CONTENT";

    private static final String PREF_KEY_DISPLAY_COUNT = "PREF_KEY_DISPLAY_COUNT";
    private static final String PREF_KEY_LAST_DISPLAY_TIME = "PREF_KEY_LAST_DISPLAY_TIME";

    public static boolean isValid() {
        if (ChargingReportFeature.isEnabled()) {
            boolean validity;
            boolean enabled = RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "ChargingReport", "Enable");
            if (!enabled) {
                Logger3.debug(TAG, "ChargingReportContentUtils isValid() result = false. reason: is not enabled in config");
                return false;
            }
            Context context = AppContext2.getContext();
            InterProcessPreferences prefs = InterProcessPreferences.create(context, "optimizer_charging_report_content");

            int displayCount = prefs.getIntInterProcess(PREF_KEY_DISPLAY_COUNT, 0);
            long lastDisplayTime = prefs.getLongInterProcess(PREF_KEY_LAST_DISPLAY_TIME, 0);

            // With no configured limit the default is 0, so displayCount < 0 can never hold and
            // isValid returns false.
            int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "Content", "ChargingReport", "DisplayCountLimit");
            // Converts hours from config to milliseconds; the default 8 gives 8 * 60 * 60 * 1000 =
            // 28,800,000 ms. A report never shown has lastDisplayTime 0, so the interval check
            // passes.
            long timeInterval = (long) (RemoteConfig.getFloat(8f, "Application", "ContentRecommendRule", "Content", "ChargingReport", "TimeIntervalInHour") * 60f * 60f * 1000f);

            // All four conditions must hold: the report was not already opened, smart lock was not
            // promoted, the count is under the limit, and the interval has elapsed since the last
            // display.
            validity = !AppSettingsPrefs.isChargingReportOpened(context) && !SmartLockHelper.hasPromotedSmartLock()
                    && displayCount < maxDisplayCount && (System.currentTimeMillis() - lastDisplayTime >= timeInterval);
            Logger3.debug(TAG, "ChargingReportContentUtils isValid(), result = " + validity
                    + ", maxDisplayCount = " + maxDisplayCount
                    + ", timeInterval = " + (timeInterval / (1000 * 60 * 60))
                    + ", hasPromotedCount = " + displayCount
                    + ", lastPromoteTime = " + ((System.currentTimeMillis() - lastDisplayTime) / (1000 * 60 * 60)) + " hours ago");
            return validity;
        }
        return false;
    }

    public static void onClicked(String from) {
        Context context = AppContext2.getContext();
        AppSettingsPrefs.setChargingReportSwitch(context, true);
        Toast.makeText(context, context.getString(R.string.km), Toast.LENGTH_SHORT).show();

        if (!TextUtils.isEmpty(from)) {
            EventLogger.logEvent("Content_Clicked", "Placement_Content", from + "_ChargingReport");
        }
    }

    public static void onViewed(String from) {
        Context context = AppContext2.getContext();
        InterProcessPreferences prefs = InterProcessPreferences.create(context, "optimizer_charging_report_content");
        // Increments the count that isValid compares against DisplayCountLimit, and stamps the
        // time used for the interval check.
        prefs.putIntInterProcess(PREF_KEY_DISPLAY_COUNT, prefs.getIntInterProcess(PREF_KEY_DISPLAY_COUNT, 0) + 1);
        prefs.putLongInterProcess(PREF_KEY_LAST_DISPLAY_TIME, System.currentTimeMillis());
        if (!TextUtils.isEmpty(from)) {
            EventLogger.logEvent("Content_Viewed", "Placement_Content", from + "_ChargingReport");
        }
    }

}
