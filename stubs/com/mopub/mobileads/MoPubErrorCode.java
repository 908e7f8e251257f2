// Stand-in for the MoPub SDK's MoPubErrorCode: why a banner or interstitial failed. The stand-in's
// blank ads never fail, so it names no codes.
package com.mopub.mobileads;

/**
 * Failure reasons passed to the failure callbacks.
 */
public enum MoPubErrorCode {
}
