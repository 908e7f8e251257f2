package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;

import java.util.List;

/**
 * The data monitor: how much of the plan this cycle has used and which apps used it. Without a
 * plan it hands over to DataMonitorIntroActivity.
 */
public class DataMonitorActivity extends BoosterBaseActivity {
    private TextView usedView;
    private ProgressBar progressBar;
    private AppUsageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DataMonitorSupport.getDataLimit() <= 0L) {
            startActivity(new Intent(this, DataMonitorIntroActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.data_monitor_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.data_monitor_toolbar);
        toolbar.setTitle(R.string.data_monitor_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        usedView = (TextView) findViewById(R.id.data_monitor_used);
        progressBar = (ProgressBar) findViewById(R.id.data_monitor_progress);
        adapter = new AppUsageAdapter(this);
        ((ListView) findViewById(R.id.data_monitor_apps)).setAdapter(adapter);
        findViewById(R.id.data_monitor_change_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DataMonitorActivity.this, DataMonitorIntroActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }
        // The whole cycle so far, with the data no app can be named for as its own row.
        MobileUsageManager.getInstance().queryMobileUsage(DataMonitorSupport.getCycleStart(), System.currentTimeMillis(),
                new MobileUsageManager.MobileUsageListener() {
                    @Override
                    public void onUsageLoaded(List<HSAppMobileUsageInfo> entries, long total) {
                        if (isFinishing()) {
                            return;
                        }
                        long limit = DataMonitorSupport.getDataLimit();
                        usedView.setText(getString(R.string.data_monitor_used, Formatter.formatFileSize(DataMonitorActivity.this, total),
                                Formatter.formatFileSize(DataMonitorActivity.this, limit)));
                        progressBar.setProgress((int) Math.min(progressBar.getMax(), total * progressBar.getMax() / limit));
                        adapter.setData(entries, total);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                    }
                }, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
