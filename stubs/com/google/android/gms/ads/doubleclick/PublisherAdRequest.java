// Stand-in for the Google Mobile Ads SDK's PublisherAdRequest: an Ad Manager ad request's targeting.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/**
 * Content URL, network extras and test devices of a request, built with {@link Builder}. Every
 * request gets the same blank ad, so the built request keeps nothing.
 */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    /** Takes the request in the SDK's builder form. */
    public static final class Builder {
        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
