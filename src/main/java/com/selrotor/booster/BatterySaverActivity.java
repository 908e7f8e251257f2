package com.selrotor.booster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.module.batterysaver.view.EasyBatteryCleanCircle;
import com.bridazo.test.module.batterysaver.view.EasyBatteryScanCircle;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver: the scan ring turns while the apps running in the background are found,
 * then the battery ring shows while they are stopped, and the "BatterySaver" done page tells how
 * many were stopped. With nothing running the done page says so at once.
 */
public class BatterySaverActivity extends BoosterBaseActivity {
    /** The scan ring's first pass; it closes once the scan has answered. */
    private static final long SCAN_MILLIS = 2500;

    private final List<HSAppMemory> drainingApps = new ArrayList<>();
    private EasyBatteryScanCircle scanCircle;
    private EasyBatteryCleanCircle cleanCircle;
    private TextView statusText;
    private AppMemoryManager.MemoryCallback scanCallback;
    private boolean resumed;
    /** The done page waiting for the screen to come back to the front. */
    private Runnable pendingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(getString(R.string.xp));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scanCircle = (EasyBatteryScanCircle) findViewById(R.id.battery_scan_circle);
        cleanCircle = (EasyBatteryCleanCircle) findViewById(R.id.battery_clean_circle);
        statusText = (TextView) findViewById(R.id.battery_saver_text);
        statusText.setText(R.string.battery_saver_scanning);
        scanCircle.setListener(new EasyBatteryScanCircle.ScanListener() {
            @Override
            public void onScanFinished() {
                scanCircle.fadeOut(300);
                stopDrainingApps();
            }
        });

        PromoteUtil.preLoadAd("BatterySaver");
        scanCircle.startAnimation(SCAN_MILLIS);
        AppMemoryManager.getInstance().setScanFilter(AppUsageQuery.getScanFilter(false));
        scanCallback = new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int progress, int max, HSAppMemory appMemory) {
            }

            @Override
            public void onSucceeded(List<HSAppMemory> appMemories, long size) {
                drainingApps.clear();
                drainingApps.addAll(appMemories);
                scanCircle.stop();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                drainingApps.clear();
                scanCircle.stop();
            }
        };
        AppMemoryManager.getInstance().startScan(scanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (pendingResult != null) {
            pendingResult.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving ends the round: the closing ring no longer goes on to stop the apps or record a
        // save, and the scan no longer reports here.
        scanCircle.setListener(null);
        scanCircle.stop();
        AppMemoryManager.getInstance().unregisterCallback(scanCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void stopDrainingApps() {
        if (drainingApps.isEmpty()) {
            showResult(0);
            return;
        }
        cleanCircle.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.battery_saver_found, drainingApps.size()));
        AppMemoryManager.getInstance().startClean(drainingApps, new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int progress, int max, HSAppMemory appMemory) {
            }

            @Override
            public void onSucceeded(List<HSAppMemory> appMemories, long size) {
                showResult(appMemories.size());
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                showResult(0);
            }
        });
    }

    /**
     * Records the round and opens the done page, now if the screen is in front, else when it
     * comes back.
     */
    private void showResult(final int stopped) {
        InterProcessPreferences prefs = InterProcessPreferences.create(this, "optimizer_battery_saver");
        prefs.putIntInterProcess("PREF_KEY_LAST_STOPPED_COUNT", stopped);
        prefs.putLongInterProcess("PREF_KEY_LAST_SAVE_TIME", System.currentTimeMillis());
        final String subtitle = stopped > 0
                ? getString(R.string.battery_saver_stopped, stopped) : getString(R.string.battery_saver_nothing);
        pendingResult = new Runnable() {
            @Override
            public void run() {
                pendingResult = null;
                PromoteUtil.startPromoteActivity(BatterySaverActivity.this, "BatterySaver", getString(R.string.xp), getString(R.string.a0o), subtitle);
                finish();
            }
        };
        if (resumed) {
            pendingResult.run();
        }
    }
}
