// Stand-in for the Google Mobile Ads SDK's VideoController: the video of a native ad.
package com.google.android.gms.ads;

/**
 * Video state of an ad; the blank ads carry no video.
 */
public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
