package com.selrotor.booster;

public abstract class BaseAdAdapter extends AdAdapter {
    public BaseAdAdapter(android.content.Context c, com.selrotor.booster.AdConfig3 a) { super(c, a); }
}
