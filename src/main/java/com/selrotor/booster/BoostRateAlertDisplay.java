/*
 * Placement that marks the memory rate alert as shown and records the display. It then asks the
 * dispatcher to show a message built from the last cleaned memory size and a second string, tagged
 * "Boost".
 */
package com.selrotor.booster;

public class BoostRateAlertDisplay implements Placement {
    @Override
    public String getName() {
        return "BoostRateAlert";
    }

    @Override
    public boolean shouldShow(String s) {
        if (!"MemoryBoost".equals(s)) {
        }
        return false;
    }

    @Override
    public void show(BoosterBaseActivity boosterBaseActivity) {
        // Both preference writes come before the content is dispatched, so the alert counts as
        // shown even if dispatching throws.
        RateAlertPrefs.setMemoryRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();
        ContentDispatcher.showContent(boosterBaseActivity,
                boosterBaseActivity.getString(R.string.a4x,
                        new FileSizeFormatter(MemoryBoostProvider.getLastCleanedSize()).text),
                boosterBaseActivity.getString(R.string.a4q,
                        boosterBaseActivity.getString(R.string.ad_)), "Boost");
    }
}
