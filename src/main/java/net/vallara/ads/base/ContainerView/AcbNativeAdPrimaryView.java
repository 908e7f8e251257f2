package net.vallara.ads.base.ContainerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The slot of a native ad's main image or video in the app's ad layout. A network either puts its
 * own media view here (setNetworkView) or lets the slot show the main image from its URL.
 */
public class AcbNativeAdPrimaryView extends FrameLayout {
    private final AdImageSlot slot;

    public AcbNativeAdPrimaryView(Context context) {
        this(context, null);
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attrs) {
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

    public ImageView getImageView() {
        return slot.getImageView();
    }

    public void setImageUrl(String url) {
        slot.loadImage(url);
    }
}
