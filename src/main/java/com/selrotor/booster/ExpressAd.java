package com.selrotor.booster;

public class ExpressAd extends android.widget.FrameLayout {
    public ExpressAd(android.content.Context c) { super(c); }
    public ExpressAd(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
