// Stand-in for the Vungle SDK's AdConfig: play options of one ad.
package com.vungle.warren;

/**
 * Whether the ad plays muted and may rotate; the blank ad plays nothing, so neither changes it.
 */
public class AdConfig {
    private boolean muted;
    private boolean autoRotate;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }
}
