package com.selrotor.booster;

/**
 * Asks for a rating when the user comes back from the junk clean's done page: once, after a clean
 * that freed something, when the remote switch and the rate prefs allow it. The done page's own
 * junk rate alert (CleanRateAlert) shares its flag and message.
 */
public class CleanContentRule2 implements DoneBackMainContent {

    @Override
    public String getContentKey() {
        return "JunkRateAlert";
    }

    @Override
    public boolean isAvailableFor(String source) {
        return "JunkClean".equals(source)
                && RemoteConfig.getInt(6, "Application", "Modules", "RateAlert", "Junk") != 0
                && !RateAlertPrefs.isJunkRateAlertShown()
                && RateAlertPrefs.shouldShowRateAlert()
                && lastJunkSize() > 0;
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity activity) {
        show(activity);
    }

    /** The bytes the last clean freed, as JunkCleanDetailActivity records them in CleanPrefs. */
    static long lastJunkSize() {
        return CleanPrefs.PrefStore.getLong("PREF_KEY_LAST_JUNK_SIZE", 0L);
    }

    /** Flagged shown before it shows, so neither junk rate alert asks again. */
    static void show(BoosterBaseActivity activity) {
        RateAlertPrefs.setJunkRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();
        ContentDispatcher.showContent(activity,
                activity.getString(R.string.v9, new FileSizeFormatter(lastJunkSize()).text),
                activity.getString(R.string.a4q, activity.getString(R.string.ad_)), "Junk");
    }
}
