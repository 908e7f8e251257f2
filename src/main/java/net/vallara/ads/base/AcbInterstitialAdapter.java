package net.vallara.ads.base;

public abstract class AcbInterstitialAdapter extends com.selrotor.booster.BaseAdAdapter {
    public AcbInterstitialAdapter(android.content.Context c, com.selrotor.booster.AdConfig3 a) { super(c, a); }
}
