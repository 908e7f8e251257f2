/*
 * A placement for a CPU rating prompt. shouldShow returns false for every source, so this check
 * never allows it to appear. showAlert marks the prompt as shown in the rate-alert prefs and
 * dispatches text built from the estimator's temperature.
 */
package com.selrotor.booster;

public class CpuRateAlert implements Placement {
    @Override
    public String getRuleName() {
        return "CpuRateAlert";
    }

    @Override
    public boolean shouldShow(String source) {
        // Never shown, whatever the source
        if (!"CpuCooler".equals(source)) {
            return false;
        }
        return false;
    }

    @Override
    public void showAlert(BoosterBaseActivity activity) {
        RateAlertPrefs.setCpuRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();
        // For Fahrenheit the reading is multiplied by 1.8 with no offset and rounded, so 5 becomes
        // 9.
        ContentDispatcher.showContent(activity,
                AppSettingsPrefs.isCelsiusTemperatureUnit(activity) ? activity.getString(R.string.a4u, String.valueOf(MemoryUsageEstimator.getInstance().getTemperature(false))) :
                        activity.getString(R.string.a4v, String.valueOf(Math.round(MemoryUsageEstimator.getInstance().getTemperature(false)  * 1.8f))),
                activity.getString(R.string.a4q, activity.getString(R.string.ad_)), "CPU");
    }
}
