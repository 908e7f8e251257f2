// Stand-in for the Amazon Publisher Services (DTB) SDK's DTBAdLoader: the bid request contract.
package com.amazon.device.ads;

/**
 * A bid request: its slots, its start and its cancellation.
 */
public interface DTBAdLoader {
    void setSizes(DTBAdSize... sizes);

    void loadAd(DTBAdCallback callback);

    void stop();
}
