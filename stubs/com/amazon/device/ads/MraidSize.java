// Stand-in for the DTB SDK's MRAID banner sizes, under the name the app's Amazon banner uses.
package com.amazon.device.ads;

/**
 * Banner sizes an MRAID banner renders at: 320x50 and 300x250.
 */
public enum MraidSize {
    MRAID_BANNER, MRAID_LARGE_BANNER
}
