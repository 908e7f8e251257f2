package net.vallara.ads.base.ContainerView;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

/**
 * The shared work of the two native-ad view slots: holding one child, which is the network's own
 * view or an image view showing a URL.
 */
class AdImageSlot {
    private final FrameLayout owner;
    private ImageView imageView;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    AdImageSlot(FrameLayout owner) {
        this.owner = owner;
    }

    void setChild(View view) {
        owner.removeAllViews();
        if (view == null) {
            return;
        }
        // A network view may still sit in the slot of a previous render.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        owner.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (view instanceof ImageView) {
            imageView = (ImageView) view;
            imageView.setScaleType(scaleType);
        }
    }

    void setBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    void setScaleType(ImageView.ScaleType type) {
        scaleType = type;
        if (imageView != null) {
            imageView.setScaleType(type);
        }
    }

    ImageView getImageView() {
        return imageView;
    }

    void loadImage(String url) {
        ImageView target = imageView;
        if (target == null || target.getParent() != owner) {
            target = new ImageView(owner.getContext());
            setChild(target);
        }
        if (TextUtils.isEmpty(url)) {
            target.setImageDrawable(null);
            return;
        }
        // RGB_565 halves the memory of an ad image where the layout asks for it.
        Glide.with(owner.getContext()).load(url).asBitmap()
                .format(bitmapConfig == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888)
                .into(target);
    }
}
