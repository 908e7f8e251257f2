package com.selrotor.booster;

import android.content.Context;

/**
 * The charging protection notices (work process): while the charging report is on, tells when the
 * battery is fully charged and when it gets hot on the charger, each under its own switch.
 */
public class BatteryEventContent implements BatteryMonitor.BatteryListener {
    /** Degrees Celsius from which the battery counts as hot. */
    private static final float HOT_TEMPERATURE = 45f;

    @Override
    public void onStateChanged(BatteryMonitor.BatteryState prevState, BatteryMonitor.BatteryState curState) {
        Context context = AppContext2.getContext();
        if (curState == BatteryMonitor.BatteryState.STATE_CHARGING_FULL && AppSettingsPrefs.isChargingReportOpened(context)
                && AppSettingsPrefs.getChargingFullPowerNoticeSwitch(context)) {
            ReminderNotification.post(803031, context.getString(R.string.h6), context.getString(R.string.battery_full_text),
                    ReminderNotification.homeIntent(null, "BatteryEvent_FullCharged"));
        }
    }

    @Override
    public void onTemperatureChanged(float prevTemp, float curTemp) {
        Context context = AppContext2.getContext();
        // Told once each time the temperature rises past the mark, not on every reading above it.
        if (prevTemp < HOT_TEMPERATURE && curTemp >= HOT_TEMPERATURE && BatteryMonitor.getInstance().isCharging()
                && AppSettingsPrefs.isChargingReportOpened(context)
                && AppSettingsPrefs.getBatteryHighTemperatureNoticeSwitch(context)) {
            ReminderNotification.post(803032, context.getString(R.string.battery_hot_title, Math.round(curTemp) + "°C"),
                    context.getString(R.string.battery_hot_text),
                    ReminderNotification.homeIntent("EXTRA_VALUE_BATTERY_SAVE", "BatteryEvent_HighTemperature"));
        }
    }

    @Override
    public void onLevelIncreased(int increment) {
    }

    @Override
    public void onLevelChanged(int prevLevel, int curLevel) {
    }
}
