// Stand-in for the Amazon Publisher Services (DTB) SDK's DTBAdRequest: a bid request. loadAd answers
// onSuccess with a response for the first slot that carries no bid (see DTBAdResponse); stop() drops
// an answer not yet delivered.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Bid request whose answer arrives on the main thread.
 */
public class DTBAdRequest implements DTBAdLoader {
    private DTBAdSize[] sizes = new DTBAdSize[0];
    private boolean stopped;

    @Override
    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    @Override
    public void loadAd(final DTBAdCallback callback) {
        stopped = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                if (sizes.length == 0) {
                    callback.onFailure(new AdError("No ad size set"));
                } else {
                    callback.onSuccess(new DTBAdResponse(sizes[0]));
                }
            }
        });
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
