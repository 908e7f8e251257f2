package net.vallara.ads.base;

import android.content.Context;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.BaseAdAdapter;

/**
 * Base of the adapters of banner (express) ads, shown inside the app's own views. The loading steps are BaseAdAdapter's.
 */
public abstract class AcbExpressAdapter extends BaseAdAdapter {
    protected AcbExpressAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }
}
