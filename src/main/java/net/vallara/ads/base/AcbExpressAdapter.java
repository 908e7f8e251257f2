package net.vallara.ads.base;

public abstract class AcbExpressAdapter extends com.selrotor.booster.BaseAdAdapter {
    public AcbExpressAdapter(android.content.Context c, com.selrotor.booster.AdConfig3 a) { super(c, a); }
}
