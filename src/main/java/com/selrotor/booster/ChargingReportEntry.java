package com.selrotor.booster;

import android.content.Intent;

/**
 * App-launch content that offers the charging report (through the smart charging alert) when
 * ChargingReportContentUtils allows it.
 */
public class ChargingReportEntry implements AppLaunchContent {
    @Override
    public String getContentKey() {
        return "ChargingReport";
    }

    @Override
    public boolean isValid() {
        return ChargingReportContentUtils.isValid();
    }

    @Override
    public void showOnAppLaunch(BoosterBaseActivity activity) {
        Intent i = new Intent(activity, ChargingAlertActivity.class);
        activity.startActivity(i);
        // (0, 0) turns off the activity transition animation.
        activity.overridePendingTransition(0, 0);
        // Counting the view here makes app-launch displays use the same cap and interval.
        ChargingReportContentUtils.onViewed("AppLaunch");
    }
}
