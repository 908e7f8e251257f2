// Stand-in for the AppLovin SDK's AppLovinSdkSettings: SDK-wide settings, here the mute switch.
package com.applovin.sdk;

/**
 * Whether video ads start muted.
 */
public class AppLovinSdkSettings {
    private volatile boolean muted;

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
