package com.selrotor.booster;

/**
 * Whether the app lock screen may carry its full-screen native ad (the "FreezeFull" placement).
 * The remote switch is off unless the config turns it on.
 */
public class FreezeFullConfig {
    private static final FreezeFullConfig INSTANCE = new FreezeFullConfig();

    public static FreezeFullConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return RemoteConfig.getBoolean(false, "Application", "Modules", "AppLock", "FreezeFull", "Enable");
    }
}
