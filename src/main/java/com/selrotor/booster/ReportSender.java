package com.selrotor.booster;

import android.content.Context;

/**
 * The daily report: one analytics event a day with the app's version, which the event pipeline
 * (EventLogger) records and uploads with the others.
 */
public class ReportSender {

    public static void sendReport(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "unknown";
        }
        EventLogger.logEvent("Daily_Report", "Version", String.valueOf(version));
    }
}
