package com.selrotor.booster;

import android.content.Context;

/**
 * Base of the banner adapters that sit in the app's package. The loading steps are
 * BaseAdAdapter's.
 */
public abstract class BannerAdAdapter extends BaseAdAdapter {
    protected BannerAdAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }
}
