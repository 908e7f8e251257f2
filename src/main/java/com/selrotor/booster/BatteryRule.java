package com.selrotor.booster;

/**
 * When the battery saver may be recommended: the phone runs on its battery and the saver has not
 * run within the last hour.
 */
public class BatteryRule implements ContentRule {
    static final String LABEL = "Battery";
    private static final long SAVED_MILLIS = 60 * 60 * 1000L;

    @Override
    public String getLabel() {
        return LABEL;
    }

    @Override
    public boolean isAvailable() {
        long lastSave = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_battery_saver")
                .getLongInterProcess("PREF_KEY_LAST_SAVE_TIME", 0L);
        return !BatteryMonitor.getInstance().isCharging() && System.currentTimeMillis() - lastSave >= SAVED_MILLIS;
    }
}
