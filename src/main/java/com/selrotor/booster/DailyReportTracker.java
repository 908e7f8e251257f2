/*
 * Starts a report send on a new thread at most once per 24 hours, and only inside the ":work"
 * process. The last send time is cached in a static field and also persisted in inter-process
 * preferences, so the interval survives restarts.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

public class DailyReportTracker {
    private static long lastReportTime = -1;

    public static void trackDailyReport(final Context context) {
        if (TextUtils.equals(OptimizerApplication.getProcessName(), context.getPackageName() + ":work")) {
            // A value at or below zero means the cache has not yet been loaded in this process.
            if (lastReportTime <= 0) {
                lastReportTime = InterProcessPreferences.create(context, "optimizer_external_base_activity").getLong("PREF_KEY_LAST_REPORT_TRACK_TIME", 0L);
            }
            final long now = System.currentTimeMillis();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
            if (now - lastReportTime >= 24 * 60 * 60 * 1000) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ReportSender.sendReport(context);
                    }
                }).start();
                // The time is recorded when the thread starts, whether or not the send later
                // succeeds.
                lastReportTime = now;
                InterProcessPreferences.create(context, "optimizer_external_base_activity").putLong("PREF_KEY_LAST_REPORT_TRACK_TIME", now);
            }
        }
    }
}
