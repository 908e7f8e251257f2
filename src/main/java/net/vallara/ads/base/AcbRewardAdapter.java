package net.vallara.ads.base;

public abstract class AcbRewardAdapter extends com.selrotor.booster.BaseAdAdapter {
    public AcbRewardAdapter(android.content.Context c, com.selrotor.booster.AdConfig3 a) { super(c, a); }
}
