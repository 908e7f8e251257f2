package net.vallara.ads.base;

import android.content.Context;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.BaseAdAdapter;

/**
 * Base of the adapters of rewarded video ads. The loading steps are BaseAdAdapter's.
 */
public abstract class AcbRewardAdapter extends BaseAdAdapter {
    protected AcbRewardAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }
}
