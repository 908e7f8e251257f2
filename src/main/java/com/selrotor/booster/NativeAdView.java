package com.selrotor.booster;

public class NativeAdView extends android.widget.FrameLayout {
    public NativeAdView(android.content.Context c) { super(c); }
    public NativeAdView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
