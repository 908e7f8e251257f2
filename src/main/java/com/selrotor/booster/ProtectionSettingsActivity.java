/*
 * Shows a master switch and two dependent switches for charging-report settings stored in
 * AppSettingsPrefs. Each row click flips its switch and saves it. The master row also enables or
 * dims the two dependent rows. onResume reloads all three switches from storage and reapplies that
 * enabled state, so the dependent rows are usable only while the stored master setting is on.
 */
package com.selrotor.booster;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ProtectionSettingsActivity extends BoosterBaseActivity {

    private SwitchCompat alertSwitch;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat masterSwitch;
    private View alertRow;
    private View vibrateRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b6);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.h8));
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        masterSwitch = (SwitchCompat) findViewById(R.id.b6d);
        alertSwitch = (SwitchCompat) findViewById(R.id.b69);
        vibrateSwitch = (SwitchCompat) findViewById(R.id.b6_);
        // This listener uses alertRow and vibrateRow, which are assigned further down. That works
        // because clicks can only arrive after onCreate returns.
        findViewById(R.id.atx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                masterSwitch.setChecked(!masterSwitch.isChecked());
                AppSettingsPrefs.setChargingReportSwitch(ProtectionSettingsActivity.this, masterSwitch.isChecked());
                // Row enablement follows the stored value as read back through
                // isChargingReportOpened, not the switch itself.
                if (AppSettingsPrefs.isChargingReportOpened(ProtectionSettingsActivity.this)) {
                    // Turning the master on re-enables both rows and forces both dependent
                    // settings on, overwriting whatever they held before.
                    alertRow.setClickable(true);
                    alertRow.setAlpha(1.0f);
                    vibrateRow.setClickable(true);
                    vibrateRow.setAlpha(1.0f);
                    alertSwitch.setChecked(true);
                    AppSettingsPrefs.setChargingFullPowerNoticeSwitch(ProtectionSettingsActivity.this, true);
                    vibrateSwitch.setChecked(true);
                    AppSettingsPrefs.setBatteryHighTemperatureNoticeSwitch(ProtectionSettingsActivity.this, true);
                } else {
                    // Turning it off only dims the rows to 0.38 alpha and stops them taking
                    // clicks; the dependent settings keep their stored values.
                    alertRow.setClickable(false);
                    alertRow.setAlpha(0.38f);
                    vibrateRow.setClickable(false);
                    vibrateRow.setAlpha(0.38f);
                }
            }
        });
        alertRow = findViewById(R.id.aeb);
        alertRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dependent rows save the flipped switch state directly. They receive clicks only
                // while the master state has made them clickable.
                alertSwitch.setChecked(!alertSwitch.isChecked());
                AppSettingsPrefs.setChargingFullPowerNoticeSwitch(ProtectionSettingsActivity.this, alertSwitch.isChecked());
            }
        });
        vibrateRow = findViewById(R.id.aec);
        vibrateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                AppSettingsPrefs.setBatteryHighTemperatureNoticeSwitch(ProtectionSettingsActivity.this, vibrateSwitch.isChecked());
            }
        });
        // This view is visible only when external ads are not to be shown for ChargingReport.
        findViewById(R.id.agv).setVisibility(ExternalAdsUtils.shouldShowExternalAds("ChargingReport") ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps the switches in step with settings changed while this screen was in
        // the background.
        masterSwitch.setChecked(AppSettingsPrefs.isChargingReportOpened(this));
        alertSwitch.setChecked(AppSettingsPrefs.getChargingFullPowerNoticeSwitch(this));
        vibrateSwitch.setChecked(AppSettingsPrefs.getBatteryHighTemperatureNoticeSwitch(this));
        // The same enablement as the master click is reapplied, but without forcing the dependent
        // switches on.
        if (AppSettingsPrefs.isChargingReportOpened(this)) {
            alertRow.setClickable(true);
            alertRow.setAlpha(1.0f);
            vibrateRow.setClickable(true);
            vibrateRow.setAlpha(1.0f);
        } else {
            alertRow.setClickable(false);
            alertRow.setAlpha(0.38f);
            vibrateRow.setClickable(false);
            vibrateRow.setAlpha(0.38f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button closes the screen; any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
