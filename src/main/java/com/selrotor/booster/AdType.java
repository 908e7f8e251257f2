/*
 * Ad formats, each with two fixed keys; AdManager3 builds its PlacementConfigStore from the format
 * and tags logged events with typeKey.
 */
package com.selrotor.booster;

public enum AdType {
    NATIVE("nativeAds", "nativead"),
    EXPRESS("expressAds", "expressad"),
    INTERSTITIAL("interstitialAds", "interstitialad"),
    REWARDED_VIDEO("rewardedAds", "rewardedvideoad"),
    SPLASH("splashAds", "splashad");

    private String configKey;
    private String typeKey;

    AdType(String configKey, String typeKey) {
        this.configKey = configKey;
        this.typeKey = typeKey;
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getTypeKey() {
        return typeKey;
    }
}
