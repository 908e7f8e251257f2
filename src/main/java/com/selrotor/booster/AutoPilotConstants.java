package com.selrotor.booster;

public class AutoPilotConstants {
    /**
     * Fixed values, returned as written; nothing here overrides them.
     */
    public static String getServerUrl() {
        return "https://ap.config-service.example";
    }

    public static String getVersionPropertyKey() {
        return "net.vallara.autopilot.version";
    }
}
