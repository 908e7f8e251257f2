package net.vallara.ads.base.ContainerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The slot of a native ad's icon in the app's ad layout. A network either puts its own icon view
 * here (setNetworkView) or lets the slot show the icon image from its URL.
 */
public class AcbNativeAdIconView extends FrameLayout {
    private final AdImageSlot slot;

    public AcbNativeAdIconView(Context context) {
        this(context, null);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slot = new AdImageSlot(this);
    }

    /** Shows the network's own view in this slot, in place of whatever was there. */
    public void setNetworkView(View view) {
        slot.setChild(view);
    }

    public void setBitmapConfig(Bitmap.Config config) {
        slot.setBitmapConfig(config);
    }

    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        slot.setScaleType(scaleType);
    }

    /** The image view of the slot, once an image has been shown in it. */
    public ImageView getImageView() {
        return slot.getImageView();
    }

    public void setImageUrl(String url) {
        slot.loadImage(url);
    }
}
