package com.selrotor.booster;

import android.text.format.DateUtils;

/**
 * Counts the done pages of today, to tell whether another main interstitial is still wanted: the
 * interstitial is preloaded only while today's done pages are below the remote daily forecast (3
 * by default), so no ad is loaded for pages that rarely come.
 */
public class DonePageForecaster {
    private static final String PREFS = "optimizer_done_page_forecast";
    private static final String KEY_DAY = "PREF_KEY_DAY";
    private static final String KEY_COUNT = "PREF_KEY_TODAY_COUNT";
    private static final DonePageForecaster INSTANCE = new DonePageForecaster();

    public static DonePageForecaster getInstance() {
        return INSTANCE;
    }

    public static boolean isForecastEnabled() {
        return RemoteConfig.getBoolean(true, "Application", "DonePageForecast", "Enabled");
    }

    public synchronized void recordDonePage() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), PREFS);
        prefs.putInt(KEY_COUNT, getTodayCount(prefs) + 1);
        prefs.putLong(KEY_DAY, System.currentTimeMillis());
    }

    public synchronized boolean isBelowForecast() {
        int forecast = RemoteConfig.getInt(3, "Application", "DonePageForecast", "DailyCount");
        return getTodayCount(InterProcessPreferences.create(AppContext2.getContext(), PREFS)) <= forecast;
    }

    private static int getTodayCount(InterProcessPreferences prefs) {
        return DateUtils.isToday(prefs.getLong(KEY_DAY, 0L)) ? prefs.getInt(KEY_COUNT, 0) : 0;
    }
}
