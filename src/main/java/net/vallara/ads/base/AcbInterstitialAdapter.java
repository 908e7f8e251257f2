package net.vallara.ads.base;

import android.content.Context;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.BaseAdAdapter;

/**
 * Base of the adapters of full-screen interstitial ads. The loading steps are BaseAdAdapter's.
 */
public abstract class AcbInterstitialAdapter extends BaseAdAdapter {
    protected AcbInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }
}
