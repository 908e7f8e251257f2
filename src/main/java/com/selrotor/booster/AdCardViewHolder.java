/*
 * Builds a RecyclerView holder that shows a native ad inside a CardView. getLayoutRes caches the
 * item layout id and inflateLayout inflates it. The constructor then inflates the ad content
 * layout and hands its title, body, action button, primary media, icon and choice views to a new
 * NativeAdView. Finally it adds that view to the card. bindContent does nothing, so all setup
 * happens at construction.
 */
package com.selrotor.booster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class AdCardViewHolder extends BaseCardViewHolder{
    public final CardView cardView;
    public final NativeAdView adView;
    public final FlashButton actionButton;

    /**
     * -1 marks the layout id as not resolved yet; getLayoutRes fills it on the first call.
     */
    private static int cachedLayoutRes = -1;

    public static int getLayoutRes() {
        if (cachedLayoutRes != -1) {
            return cachedLayoutRes;
        }

        cachedLayoutRes = R.layout.kk;
        return cachedLayoutRes;
    }
    public static View inflateLayout(Context context) {
        // With a null parent, the layout's root is inflated without any parent layout params.
        return LayoutInflater.from(context).inflate(getLayoutRes(), null);
    }



    public AdCardViewHolder (Context ctx, View adView){
        super(adView);
        cardView = (CardView)adView.findViewById(R.id.pt);
        this.adView = new NativeAdView(ctx);
        // CardLayoutConfig.isCompactLayout returns false, so R.layout.km is inflated.
        View adViewContent = LayoutInflater.from(ctx).inflate(CardLayoutConfig.isCompactLayout() ? R.layout.kn : R.layout.km,null);

            this.adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.adView.setContentView(adViewContent);
            this.adView.setAdTitleView((TextView)adViewContent.findViewById(R.id.aro));
            this.adView.setAdBodyView((TextView)adViewContent.findViewById(R.id.ari));
            actionButton = (FlashButton) adViewContent.findViewById(R.id.arj);
            // The medium sans-serif family is requested only on Lollipop and later; earlier
            // versions fall back to plain sans serif.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                actionButton.setTypeface(Typeface.SANS_SERIF);
            }
            this.adView.setAdActionView(actionButton);
            AcbNativeAdPrimaryView primaryMediaView = (AcbNativeAdPrimaryView) adViewContent.findViewById(R.id.arn);
            // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
            primaryMediaView.setBitmapConfig(Bitmap.Config.RGB_565);
            primaryMediaView.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
            this.adView.setAdPrimaryView(primaryMediaView);
            AcbNativeAdIconView adIcon = (AcbNativeAdIconView) adViewContent.findViewById(R.id.arl);
            adIcon.setBitmapConfig(Bitmap.Config.RGB_565);
            this.adView.setAdIconView(adIcon);
            this.adView.setAdChoiceView((ViewGroup) adViewContent.findViewById(R.id.ark));

        cardView.addView(this.adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    @Override
    public void bindContent() {

    }
}
