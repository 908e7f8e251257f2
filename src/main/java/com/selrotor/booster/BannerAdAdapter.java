package com.selrotor.booster;

public abstract class BannerAdAdapter extends BaseAdAdapter {
    public BannerAdAdapter(android.content.Context c, com.selrotor.booster.AdConfig3 a) { super(c, a); }
}
