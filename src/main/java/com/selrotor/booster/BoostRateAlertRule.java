/*
 * Decides whether the memory-boost rate alert may appear after a boost finishes, and shows it if
 * so. isAvailableFor checks its conditions in order and stops at the first false one.
 * showOnDoneBackMain then sets the shown flag that isAvailableFor checks, so later checks for the
 * same alert fail.
 */
package com.selrotor.booster;

public class BoostRateAlertRule implements DoneBackMainContent {
    @Override
    public String getContentKey() {
        return "BoostRateAlert";
    }

    @Override
    public boolean isAvailableFor(String s) {
        // Requires "MemoryBoost", a nonzero remote switch (default 6), no earlier memory rate
        // alert, the general rate-alert gate, a real clean in this session that freed at least
        // 52428800 bytes, and at least two real cleans. For example, 60 MB freed on the second
        // real clean passes, but the same 60 MB on the first clean fails the count check.
        return "MemoryBoost".equals(s)
                && RemoteConfig.getInt(6, new String[]{"Application", "Modules", "RateAlert", "Boost"}) != 0
                && !RateAlertPrefs.isMemoryRateAlertShown()
                && RateAlertPrefs.shouldShowRateAlert()
                && MemoryBoostProvider.isMemoryRealCleanInCurrentSession()
                && MemoryBoostProvider.getLastCleanedSize() >= 52428800L // 50 MB
                && MemoryBoostProvider.getMemoryRealCleanCount() >= 2;
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity boosterBaseActivity) {
        RateAlertPrefs.setMemoryRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();
        ContentDispatcher.showContent(boosterBaseActivity,
                boosterBaseActivity.getString(R.string.a4x,
                        new FileSizeFormatter(MemoryBoostProvider.getLastCleanedSize()).text),
                boosterBaseActivity.getString(R.string.a4q,
                        boosterBaseActivity.getString(R.string.ad_)), "Boost");
    }
}
