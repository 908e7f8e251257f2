package com.bridazo.test.module.smartlocker.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridazo.test.module.smartlocker.locker.screen.view.ChargingCloudView;
import com.bridazo.test.module.smartlocker.locker.screen.view.RedPointView;
import com.bridazo.test.module.smartlocker.locker.screen.view.ScreenCpuView;
import com.selrotor.booster.AppSettingsPrefs;
import com.selrotor.booster.BaseBoosterActivity;
import com.selrotor.booster.BatteryMonitor;
import com.selrotor.booster.ExpressAd;
import com.selrotor.booster.FastBoostActivity2;
import com.selrotor.booster.MemoryUsageEstimator;
import com.selrotor.booster.R;
import com.selrotor.booster.SubscriptionManager;
import com.selrotor.booster.TemperatureProvider;

import java.util.Date;

/**
 * The smart locker: the screen DeviceEventMonitor opens over the keyguard when the screen goes off
 * with the smart locker switch on, or on the charger with the smart charging switch on. It shows
 * the clock, the battery while charging, three boost tips that open FastBoostActivity2 over the
 * keyguard, and the Cable ad. Back does nothing; the unlock button closes it, and so does pulling
 * the charger when only the charging screen is on.
 */
public class LockerActivity extends BaseBoosterActivity {

    private static final int BOOST_TYPE_MEMORY = 1;
    private static final int BOOST_TYPE_BATTERY = 2;
    private static final int BOOST_TYPE_CPU = 3;

    private final Handler handler = new Handler();

    private TextView timeView;
    private TextView dateView;
    private View chargingPanel;
    private TextView levelView;
    private TextView chargingStateView;
    private ScreenCpuView cpuView;
    private ExpressAd adView;

    /**
     * FastBoostActivity2 notifies this URI when the user closes its result; the tips are then read
     * again, so the CPU tile shows the cooled temperature.
     */
    private Uri boostDoneUri;
    private ContentObserver boostDoneObserver;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    };

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // BatteryMonitor hears the same broadcast; the charging phase is read from it once
            // it has, after this pass.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateBattery(intent);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smart_locker);

        timeView = (TextView) findViewById(R.id.locker_time);
        dateView = (TextView) findViewById(R.id.locker_date);
        chargingPanel = findViewById(R.id.locker_charging);
        levelView = (TextView) findViewById(R.id.locker_level);
        chargingStateView = (TextView) findViewById(R.id.locker_charging_state);
        cpuView = (ScreenCpuView) findViewById(R.id.locker_cpu);

        bindTip(cpuView, (RedPointView) findViewById(R.id.locker_cpu_badge), BOOST_TYPE_CPU);
        bindTip(findViewById(R.id.locker_boost), (RedPointView) findViewById(R.id.locker_boost_badge), BOOST_TYPE_MEMORY);
        bindTip(findViewById(R.id.locker_battery), (RedPointView) findViewById(R.id.locker_battery_badge), BOOST_TYPE_BATTERY);

        findViewById(R.id.locker_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boostDoneUri = AppSettingsPrefs.getSettingUriForPath(this, "PATH_SMART_LOCKER_BOOST_DONE");
        boostDoneObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                updateCpuLabel();
            }
        };
        getContentResolver().registerContentObserver(boostDoneUri, false, boostDoneObserver);

        // Subscribers see no ad; the Cable placement is the one BoosterFeatureController activates
        // for the locker switches.
        if (!SubscriptionManager.getInstance().isSubscribed()) {
            adView = new ExpressAd(this, "Cable", "Cable");
            ((ViewGroup) findViewById(R.id.locker_ad)).addView(adView);
            adView.loadAd();
        }

        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, timeFilter);
        // The first battery state arrives at once: the battery broadcast is sticky.
        BatteryMonitor.getInstance();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        updateClock();
        updateCpuLabel();
    }

    private void bindTip(View tip, final RedPointView badge, final int boostType) {
        // A dot marks a tip not yet tried on this showing.
        badge.setText("");
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badge.setVisibility(View.GONE);
                startActivity(new Intent(LockerActivity.this, FastBoostActivity2.class)
                        .putExtra("EXTRA_KEY_BOOST_TYPE", boostType)
                        .putExtra("EXTRA_KEY_CONTENT_URI", boostDoneUri.toString()));
            }
        });
    }

    private void updateClock() {
        Date now = new Date();
        timeView.setText(DateFormat.getTimeFormat(this).format(now));
        dateView.setText(DateUtils.formatDateTime(this, now.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
    }

    private void updateCpuLabel() {
        float celsius = TemperatureProvider.getInstance().getCpuTemperature();
        boolean unitIsCelsius = AppSettingsPrefs.isCelsiusTemperatureUnit(this);
        int shown = Math.round(unitIsCelsius ? celsius : MemoryUsageEstimator.convertTemperature(celsius));
        cpuView.setLabel(shown + getString(unitIsCelsius ? R.string.agc : R.string.agd));
    }

    private void updateBattery(Intent intent) {
        boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        if (!plugged) {
            // Without the locker switch this is only the charging screen, which ends with the
            // charge.
            if (!AppSettingsPrefs.getSmartLockerSwitch(this)) {
                finish();
                return;
            }
            chargingPanel.setVisibility(View.GONE);
            return;
        }
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        levelView.setText(getString(R.string.locker_level, level));
        chargingStateView.setText(chargingStateText(BatteryMonitor.getInstance().getState()));
        chargingPanel.setVisibility(View.VISIBLE);
    }

    private int chargingStateText(BatteryMonitor.BatteryState state) {
        switch (state) {
            case STATE_CHARGING_FULL:
                return R.string.h6;
            case STATE_CHARGING_TRICKLE:
                return R.string.locker_charging_trickle;
            case STATE_CHARGING_CONTINUOUS:
                return R.string.locker_charging_continuous;
            default:
                return R.string.locker_charging_speed;
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(batteryReceiver);
        getContentResolver().unregisterContentObserver(boostDoneObserver);
        if (adView != null) {
            adView.release();
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.ew;
    }
}
