// Stand-in for the MoPub SDK's SdkConfiguration: the ad unit the SDK is initialized with.
package com.mopub.common;

/**
 * Init settings, built from any one of the app's ad unit ids.
 */
public class SdkConfiguration {
    private final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Builds the configuration for one ad unit id. */
    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
