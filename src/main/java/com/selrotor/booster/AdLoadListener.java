/*
 * Callback pair that receives either the list of loaded ads or an error.
 */
package com.selrotor.booster;

import java.util.List;

public interface AdLoadListener {
    void onAdsLoaded(List<AdClickEvent> ads);

    void onError(AdError2 error);

}
