/*
 * Finds the package of the latest move-to-foreground usage event. The look-back window starts at
 * one minute and doubles until a package is found or the window reaches a week. The
 * UsageStatsManager is fetched lazily and cached. The result is "" when nothing is found, below
 * API 21, or on failure.
 */
package com.selrotor.booster;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class UsageStatsChecker {

    private UsageStatsManager usageStatsManager;

    /**
     * !!! this may be very slow !!!
     */
    public String getTopUsagePackage() {

        String topUsagePackage = "";
        // Windows of 1, 2, 4, … 8192 minutes give at most 14 queries. Doubling to 16384 minutes
        // passes the week's 10080 and ends the loop.
        long interval = DateUtils.MINUTE_IN_MILLIS;
        try {
            while (true) {
                topUsagePackage = queryLastForegroundPackage(System.currentTimeMillis(), interval);
                if (!TextUtils.isEmpty(topUsagePackage)) {
                    break;
                }

                interval = interval * 2;

                if (interval >= DateUtils.WEEK_IN_MILLIS) {
                    break;
                }
            }

        } catch (Exception e) {
            if (Logger3.isDebug()) {
                throw e;
            }
            ThrowableExtension.printStackTrace(e);
        }

        return topUsagePackage;
    }

    private String queryLastForegroundPackage(long before, long interval) {
        String lastForegroundPackage = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return lastForegroundPackage;
        }

        if (usageStatsManager == null) {
            usageStatsManager = (UsageStatsManager) AppContextHolder.getInstance().getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        }
        // The window reaches 2500 ms past "before", not just up to it.
        UsageEvents usageEvents = usageStatsManager.queryEvents(before - interval, before + 2500);
        UsageEvents.Event event = null;
        while (usageEvents.hasNextEvent()) {
            // A new Event is needed each time because getNextEvent fills the object passed in.
            // Reusing one object would overwrite the kept event.
            UsageEvents.Event tempEvent = new UsageEvents.Event();
            usageEvents.getNextEvent(tempEvent);

            // 1 is UsageEvents.Event.MOVE_TO_FOREGROUND

            if (1 == tempEvent.getEventType()) {
                // Later matches replace earlier ones, so the last match in iteration order wins.
                event = tempEvent;
            }

        }

        if (event != null) {
            lastForegroundPackage = event.getPackageName();
        }

        return lastForegroundPackage;
    }
}
