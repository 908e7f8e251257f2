package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * The data monitor's first screen: the user enters the monthly plan and the day it starts over,
 * and the monitor starts with it.
 */
public class DataMonitorIntroActivity extends BoosterBaseActivity {
    private static final long BYTES_PER_MB = 1000L * 1000L;

    private EditText limitView;
    private EditText dayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_monitor_intro_activity);
        limitView = (EditText) findViewById(R.id.data_monitor_limit);
        dayView = (EditText) findViewById(R.id.data_monitor_day);
        if (DataMonitorSupport.getDataLimit() > 0L) {
            limitView.setText(String.valueOf(DataMonitorSupport.getDataLimit() / BYTES_PER_MB));
        }
        dayView.setText(String.valueOf(DataMonitorSupport.getCycleDay()));
        findViewById(R.id.data_monitor_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long limitMb = parse(limitView.getText().toString());
                long day = parse(dayView.getText().toString());
                if (limitMb <= 0) {
                    limitView.requestFocus();
                    return;
                }
                if (day < 1 || day > 31) {
                    dayView.requestFocus();
                    return;
                }
                DataMonitorSupport.setDataPlan(limitMb * BYTES_PER_MB, (int) day);
                startActivity(new Intent(DataMonitorIntroActivity.this, DataMonitorActivity.class));
                finish();
            }
        });
    }

    private static long parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
