package com.selrotor.booster;

public class AutoPilotConstants {
    /**
     * The server URL can be pointed elsewhere (runs and tests: the stub server) by the
     * booster.config.url system property; the version key is fixed.
     */
    public static String getServerUrl() {
        return System.getProperty("booster.config.url", "https://ap.config-service.example");
    }

    public static String getVersionPropertyKey() {
        return "net.vallara.autopilot.version";
    }
}
