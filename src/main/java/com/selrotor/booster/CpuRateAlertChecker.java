/*
 * Decides, after the user returns from the CPU cooler, whether to show a rating prompt, and shows
 * it. isAvailableFor requires all of the following: the "CpuCooler" source, a nonzero config
 * level, the prompt not yet shown, the shared rate-alert gate, cooling being allowed, a
 * temperature reading of at least 2, and enough completed cools. showOnDoneBackMain marks the
 * prompt as shown, so later checks refuse it, and dispatches the same text as CpuRateAlert.
 */
package com.selrotor.booster;

public class CpuRateAlertChecker implements DoneBackMainContent {
    @Override
    public String getContentKey() {
        return "CpuRateAlert";
    }

    @Override
    public boolean isAvailableFor(String source) {
        if (!"CpuCooler".equals(source)) {
            return false;
        }

        // This key, with a default of 2, is read twice: here as a switch where 0 disables the
        // prompt, and below as the required cool count.
        int showLevel = RemoteConfig.getInt(2, "Application", "Modules", "RateAlert", "CPU");
        if (showLevel == 0) {
            return false;
        }

        if (RateAlertPrefs.isCpuRateAlertShown()) {
            return false;
        }

        if (!RateAlertPrefs.shouldShowRateAlert()) {
            return false;
        }

        if (!CpuCoolerPrefs.isCoolAllowed()) {
            return false;
        }

        int deviceTemperature = MemoryUsageEstimator.getInstance().getTemperature(false);
        // Readings below 2 fall through to false.
        if (deviceTemperature >= 2) {
            int cpuCoolCount = CpuCoolerPrefs.getCoolCount();
            int requiredCpuCoolCount = RemoteConfig.getInt(2, "Application", "Modules", "RateAlert", "CPU");
            // For example, with the config set to 3 and two cools recorded, 2 >= 3 fails and the
            // prompt is not shown.
            if (cpuCoolCount >= requiredCpuCoolCount) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity activity) {
        // The prompt is marked as shown before it is displayed, so isCpuRateAlertShown blocks it
        // on every later check.
        RateAlertPrefs.setCpuRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();
        ContentDispatcher.showContent(activity,
                AppSettingsPrefs.isCelsiusTemperatureUnit(activity) ? activity.getString(R.string.a4u, String.valueOf(MemoryUsageEstimator.getInstance().getTemperature(false))) :
                        activity.getString(R.string.a4v, String.valueOf(Math.round(MemoryUsageEstimator.getInstance().getTemperature(false)  * 1.8f))),
                activity.getString(R.string.a4q, activity.getString(R.string.ad_)), "CPU");
    }
}
