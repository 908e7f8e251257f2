package net.vallara.ads.base.ContainerView;

public class AcbNativeAdPrimaryView extends android.widget.FrameLayout {
    public AcbNativeAdPrimaryView(android.content.Context c) { super(c); }
    public AcbNativeAdPrimaryView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
