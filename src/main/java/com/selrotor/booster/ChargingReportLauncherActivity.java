package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Invisible first screen of the charging report's own task. ChargingReportManager starts it from
 * the work process with NEW_TASK | CLEAR_TASK; the manifest gives it a task affinity of its own, so
 * that clearing drops an older report but never the app's main screens. It hands the report on to
 * ChargingReportActivity, which opens in the same task, and goes away.
 */
public class ChargingReportLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent report = new Intent(this, ChargingReportActivity.class);
            // The report is passed on as is; ChargingReportActivity closes at once without it.
            report.putExtra("EXTRA_KEY_CHARGING_REPORT", getIntent().getSerializableExtra("EXTRA_KEY_CHARGING_REPORT"));
            startActivity(report);
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
