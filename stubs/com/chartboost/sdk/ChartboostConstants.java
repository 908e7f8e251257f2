// Stand-in for the Chartboost SDK's ad-type constants that Chartboost.setAdTypes takes.
package com.chartboost.sdk;

/**
 * Holder of the ad-type choices.
 */
public final class ChartboostConstants {
    private ChartboostConstants() {
    }

    /** Which ad types the SDK serves. */
    public enum ChartboostAdTypes {
        ALL
    }
}
