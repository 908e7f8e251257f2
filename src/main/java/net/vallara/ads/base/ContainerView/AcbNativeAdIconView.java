package net.vallara.ads.base.ContainerView;

public class AcbNativeAdIconView extends android.widget.FrameLayout {
    public AcbNativeAdIconView(android.content.Context c) { super(c); }
    public AcbNativeAdIconView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
