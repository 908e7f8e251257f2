/*
 * Decides whether CPU content may be recommended by running three checks in a fixed order: a
 * remote-config enable flag, the current CPU temperature against a configured alarm level, and the
 * time since the last display stored in inter-process preferences. The first check that fails logs
 * its reason and stops the chain, and the rule is available only when all three pass.
 */
package com.selrotor.booster;

public class CpuContentRule implements ContentCreator, NotificationRule {
    @Override
    public String getLabel() {
        return "Cpu";
    }

    @Override
    public boolean isAvailable() {
        return isContentValid();
    }

    private boolean isContentValid() {
        boolean result = false;
        // The do-while(false) block runs exactly once, so each failed check can break straight to
        // the single return with result still false.
        do {
            if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "Cpu", "Enable")) {
                Logger3.log("RR_CONTENT", "CpuContentCreator isValid() result = false. reason: is not enabled in config");
                break;
            }

            // The alarm level defaults to 40 when the key is missing, so a reading of 39 fails and
            // a reading of 40 passes.
            int cpuAlarm = RemoteConfig.getInt(40, "Application", "ContentRecommendRule", "Content", "Cpu", "CpuAlarm");
            int temperature = (int) TemperatureProvider.getInstance().getCpuTemperature();
            if (temperature < cpuAlarm) {
                Logger3.log("RR_CONTENT", "CpuContentCreator isValid() result = false. The temperature is less than cpuAlarm,Return! ");
                break;
            }
            InterProcessPreferences cpuContentPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_cpu_content");
            long lastDisplayTimeStamp = cpuContentPrefs.getLongInterProcess("PREF_KEY_CPU_LAST_DISPLAY_TIMESTAMP", 0);
            // Converts hours to milliseconds, with a default of 6 hours, which gives 21,600,000
            // ms; the float allows fractional hours such as 0.5.
            long interval = (long) (float) (RemoteConfig.getFloat(6, "Application", "ContentRecommendRule", "Content", "Cpu", "TimeIntervalInHour") * 60 * 60 * 1000);
            long currentTime = System.currentTimeMillis();
            // The comparison uses <=, so a gap exactly equal to the interval is still refused. A
            // stored timestamp of 0 makes the gap the full epoch time, which passes.
            if (currentTime - lastDisplayTimeStamp <= interval) {
                Logger3.log("RR_CONTENT", "CpuContentCreator isValid() result = false, cannot display too frequently");
                break;
            }
            Logger3.log("RR_CONTENT", "CpuContentCreator isValid() result = true");
            result = true;
            break;
        } while (false);
        return result;
    }


}
