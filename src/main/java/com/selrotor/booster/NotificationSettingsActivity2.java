/*
 * Shows toggle rows for notification categories, each backed by an AppSettingsPrefs flag. onCreate
 * makes the toolbar's navigation button finish the activity and loads eleven switches from their
 * stored values. It binds each row so a tap flips its switch, writes the new value through the
 * matching setter and logs an event only when the category is turned off. Some rows also have
 * their visibility forced here.
 */
package com.selrotor.booster;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class NotificationSettingsActivity2 extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds);
        Toolbar toolbar = findViewById(R.id.b_a);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation button closes this screen directly instead of navigating to a parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Switches are looked up once and captured by the row listeners below; click listeners go
        // on the rows, not the switches.
        final SwitchCompat boostSwitch = findViewById(R.id.b18);
        final SwitchCompat junkSwitch = findViewById(R.id.b1l);
        final SwitchCompat cpuSwitch = findViewById(R.id.b1f);
        final SwitchCompat batterySwitch = findViewById(R.id.b16);
        final SwitchCompat dataUsageSwitch = findViewById(R.id.b14);
        final SwitchCompat fullScanSwitch = findViewById(R.id.b1h);
        final SwitchCompat gameBoosterSwitch = findViewById(R.id.b1j);
        final SwitchCompat securitySwitch = findViewById(R.id.b1n);
        final SwitchCompat wifiBoostSwitch = findViewById(R.id.b1p);
        final SwitchCompat browsingHistorySwitch = findViewById(R.id.b1_);
        final SwitchCompat clipboardSwitch = findViewById(R.id.b1d);
        final SwitchCompat hiddenSwitch = findViewById(R.id.b1b);

        // The initial state comes from storage; these setChecked calls write nothing back, since
        // no change listener is attached to any switch.
        boostSwitch.setChecked(AppSettingsPrefs.getNotificationBoostSwitch(this));
        junkSwitch.setChecked(AppSettingsPrefs.getNotificationJunkSwitch(this));
        cpuSwitch.setChecked(AppSettingsPrefs.getNotificationCpuSwitch(this));
        batterySwitch.setChecked(AppSettingsPrefs.getNotificationBatterySwitch(this));
        dataUsageSwitch.setChecked(AppSettingsPrefs.getNotificationAbnormalDataUsageSwitch(this));
        fullScanSwitch.setChecked(AppSettingsPrefs.getNotificationFullScanSwitch(this));
        gameBoosterSwitch.setChecked(AppSettingsPrefs.getNotificationGameBoosterSwitch(this));
        securitySwitch.setChecked(AppSettingsPrefs.getNotificationSecuritySwitch(this));
        wifiBoostSwitch.setChecked(AppSettingsPrefs.getNotificationWifiBoostSwitch(this));
        browsingHistorySwitch.setChecked(AppSettingsPrefs.getNotificationBrowsingHistorySwitch(this));
        clipboardSwitch.setChecked(AppSettingsPrefs.getNotificationClipboardSwitch(this));

        // This row is removed from layout, and a tap on it only flips hiddenSwitch, with no
        // preference written and no event logged.
        View hiddenRow = findViewById(R.id.b1a);
        hiddenRow.setVisibility(View.GONE);
        hiddenRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = hiddenSwitch.isChecked();
                hiddenSwitch.setChecked(!checked);
            }
        });
        findViewById(R.id.b17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked holds the state before the tap, so the stored value is !checked and the
                // event fires only on an on-to-off change. Example: on becomes stored false and an
                // event logged with FeatureName Boost; off becomes stored true with nothing
                // logged.
                boolean checked = boostSwitch.isChecked();
                boostSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationBoostSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "Boost");
                }
            }
        });
        // This row and each one after it repeats the read, invert, store and log-on-off steps;
        // only the preference setter and the FeatureName value differ.
        findViewById(R.id.b1k).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = junkSwitch.isChecked();
                junkSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationJunkSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "Junk");
                }
            }
        });
        findViewById(R.id.b1e).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = cpuSwitch.isChecked();
                cpuSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationCpuSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "CPU");
                }
            }
        });
        findViewById(R.id.b15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = batterySwitch.isChecked();
                batterySwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationBatterySwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "Battery");
                }
            }
        });
        // Forced visible whatever the layout default is; its event name DataThieves differs from
        // the AbnormalDataUsage setter name, so a search by one will not find the other.
        View dataUsageRow = findViewById(R.id.b13);
        dataUsageRow.setVisibility(View.VISIBLE);
        dataUsageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = dataUsageSwitch.isChecked();
                dataUsageSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationAbnormalDataUsageSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "DataThieves");
                }
            }
        });
        // Also forced visible before its listener is bound; stores through the FullScan setter and
        // logs FullScan.
        View fullScanRow = findViewById(R.id.b0l);
        fullScanRow.setVisibility(View.VISIBLE);
        fullScanRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = fullScanSwitch.isChecked();
                fullScanSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationFullScanSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "FullScan");
                }
            }
        });
        // Logs GameBoost while the setter is named GameBooster, so event and preference names do
        // not match one for one.
        findViewById(R.id.b1i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = gameBoosterSwitch.isChecked();
                gameBoosterSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationGameBoosterSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "GameBoost");
                }
            }
        });
        findViewById(R.id.b1m).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = securitySwitch.isChecked();
                securitySwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationSecuritySwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "Security");
                }
            }
        });
        // The listener is bound before the row is made visible below; both happen inside onCreate,
        // so the order has no effect on what the user sees.
        View wifiBoostRow = findViewById(R.id.b1o);
        wifiBoostRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = wifiBoostSwitch.isChecked();
                wifiBoostSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationWifiBoostSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "WifiBoost");
                }
            }
        });

        wifiBoostRow.setVisibility(View.VISIBLE);
        // The view with id bee is only made visible here; no listener is attached to it.
        findViewById(R.id.bee).setVisibility(View.VISIBLE);
        // Logs BrowsingHistory, matching the setter name, unlike the data usage and game booster
        // rows.
        findViewById(R.id.b19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = browsingHistorySwitch.isChecked();
                browsingHistorySwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationBrowsingHistorySwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "BrowsingHistory");
                }
            }
        });
        // Last row. Each tap calls its setter when the row is tapped, and onCreate sets up no
        // other save step, so leaving the screen needs nothing extra.
        findViewById(R.id.b1c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = clipboardSwitch.isChecked();
                clipboardSwitch.setChecked(!checked);
                AppSettingsPrefs.setNotificationClipboardSwitch(NotificationSettingsActivity2.this, !checked);
                if (checked) {
                    EventLogger.logEvent("Push_NotificationSettings_Off_Clicked", "FeatureName", "Clipboard");
                }
            }
        });
    }
}
