// Stand-in for the DTB SDK's MRAID ad formats, under the name the app's Amazon interstitial uses.
package com.amazon.device.ads;

/**
 * Formats an MRAID view renders.
 */
public enum AdFormat {
    MRAID_INTERSTITIAL
}
