// Stand-in for the Facebook Audience Network SDK's NativeAdListener.
package com.facebook.ads;

/**
 * AdListener plus the callback that says a native ad's media is ready.
 */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
