package com.selrotor.booster;

/**
 * The remote switch for the user-level test: when on, the application logs the remote UserLevel
 * value at several delays after start. Off unless the config turns it on.
 */
public class UserLevelTestSwitch {

    public static boolean isEnabled() {
        return RemoteConfig.getBoolean(false, "Application", "UserLevelTest");
    }
}
