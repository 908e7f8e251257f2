package com.selrotor.booster;

/**
 * Asks for a rating when the user comes back from the battery saver's done page, once, after the
 * saver really stopped apps, when the remote switch and the rate prefs allow it.
 */
public class BatteryRateAlertPlacement implements DoneBackMainContent {

    @Override
    public String getContentKey() {
        return "BatteryRateAlert";
    }

    @Override
    public boolean isAvailableFor(String source) {
        return "BatterySaver".equals(source)
                && RemoteConfig.getInt(6, "Application", "Modules", "RateAlert", "Battery") != 0
                && !RateAlertPrefs.isBatteryRateAlertShown()
                && RateAlertPrefs.shouldShowRateAlert()
                && lastStoppedCount() > 0;
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity activity) {
        show(activity);
    }

    static int lastStoppedCount() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_battery_saver")
                .getIntInterProcess("PREF_KEY_LAST_STOPPED_COUNT", 0);
    }

    /**
     * Flagged shown before it shows, so neither battery rate alert asks again.
     */
    static void show(BoosterBaseActivity activity) {
        RateAlertPrefs.setBatteryRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();
        ContentDispatcher.showContent(activity,
                activity.getString(R.string.battery_saver_stopped, lastStoppedCount()),
                activity.getString(R.string.a4q, activity.getString(R.string.ad_)), "Battery");
    }
}
