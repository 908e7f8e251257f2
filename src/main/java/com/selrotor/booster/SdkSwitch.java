package com.selrotor.booster;

/**
 * Master switch of the app's own log output (Logger3); the app turns it on at startup.
 */
public class SdkSwitch {
    private static volatile boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    static boolean isEnabled() {
        return enabled;
    }
}
