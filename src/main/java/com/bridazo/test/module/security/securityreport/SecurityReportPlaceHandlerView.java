/*
 * Hosts a security-report slot that shows either a native ad or, as a fallback, a card from
 * SecurityReportCardManager. checkToLoadAd starts a single ad load. showAd marks the view started
 * and binds any ad that has already arrived, and the load callback binds directly if showAd
 * already ran, so these two calls may come in either order. The started and destroyed flags
 * control rendering: nothing new is rendered after destroy, which also releases the ad and cancels
 * the loader. When loading fails, or ads are disabled, showFallbackAd replaces the content with
 * the card's view.
 */
package com.bridazo.test.module.security.securityreport;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.AdError2;
import com.selrotor.booster.AdLoader;
import com.selrotor.booster.NativeAdLoader;
import com.selrotor.booster.AppContext2;
import com.selrotor.booster.ExternalAdsUtils;
import com.selrotor.booster.NativeAd4;
import com.selrotor.booster.NativeAdManager2;
import com.selrotor.booster.NativeAdView;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.PlacementNameResolver;
import com.selrotor.booster.R;
import com.selrotor.booster.RemoteConfig2;
import com.selrotor.booster.SecurityReportCard;
import com.selrotor.booster.SecurityReportCardManager;
import com.selrotor.booster.SelectionListener;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class SecurityReportPlaceHandlerView extends RelativeLayout
{
	private static final String TAG = SecurityReportPlaceHandlerView.class.getName();
    private NativeAd4 nativeAd;
    private NativeAdLoader nativeAdLoader;
    /**
     * Read once at construction. When false, checkToLoadAd loads nothing and showAd goes straight
     * to the card fallback.
     */
    private boolean shouldDisplayAd = SecurityReportCardManager.getInstance().isEnabled();
    private boolean destroyed;
    private boolean started;
    private SelectionListener callBack;
    private SecurityReportCard adView;

    public SecurityReportPlaceHandlerView(Context context)
    {
        super(context);
    }

    public SecurityReportPlaceHandlerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SecurityReportPlaceHandlerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

	public void checkToLoadAd() {
		// Loads at most once per view, because the loader field also acts as the guard. It loads
		// only for non-pro users, and only when the external-ads check for this placement returns
		// false.
		if (shouldDisplayAd && nativeAdLoader == null && RemoteConfig2.getInstance().isProUser() == false && ExternalAdsUtils.shouldShowExternalAds("SecurityReport") == false) {

				nativeAdLoader = NativeAdManager2.getInstance().createLoader(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));

				// Requests one ad; this callback handles results for this loader only.
				nativeAdLoader.load(1,

						new NativeAdLoader.LoadCallback()
						{
							@Override
							public void onLoadSuccess (NativeAdLoader adLoader, List< NativeAd4 > list)
							{

								if (!(list == null || list.isEmpty()))
								{

									// Only the first ad is kept, since only one was requested.
									nativeAd = list.get(0);

									nativeAd.setAdClickListener(new NativeAd4.AdClickListener()
									{
										@Override
										public void onAdClicked(AdClickEvent event)
										{
											if (callBack != null)
											{
												// Ad clicks go to the same listener the fallback
												// card receives, with the fixed key "Ad".
												callBack.onSelected("Ad");
											}
										}
									});

									// If showAd has not run yet, the ad is only stored; showAd
									// binds it later.
									if (started)
									{
										bindNativeAd(nativeAd);
									}

								}
								else
								{
									Logger3.info(TAG, "AcbNativeAdLoader(), list == null || list.isEmpty()");
								}

							}

							@Override
							public void onLoadFailed (NativeAdLoader adLoader, AdError2 acbError)
							{
								Logger3.info(TAG, "onAdFinished(), error = " + acbError);

								// A null error does not trigger the fallback, so the view stays as
								// it is.
								if (acbError != null)
								{
									showFallbackAd();

								}

							}

						});
			} else {
				Logger3.info(TAG, "checkToLoadAd(), shouldDisplayAd:" + shouldDisplayAd + "  nativeAdLoader == null ? " +
						(nativeAdLoader != null));
			}
	}

    public void setCallBack(SelectionListener callBack)
    {
        this.callBack = callBack;
    }

    public void showAd()
    {
        // Runs once; repeat calls do nothing. If the ad is still loading, bindNativeAd gets null
        // and returns, and the load callback binds the ad later because started is now true.
        if (!started)
        {
            started = true;
            if (shouldDisplayAd)
            {
                bindNativeAd(nativeAd);
            }
            else
            {
                showFallbackAd();
            }
        }
    }

    public void destroy()
    {
        // Set first, so a load callback that arrives later neither binds an ad nor shows the card.
        destroyed = true;
        if (adView != null)
        {
            adView.refresh();
        }
        if (nativeAd != null)
        {
            nativeAd.release();
        }
        if (nativeAdLoader != null)
        {
            nativeAdLoader.cancel();
        }
    }

    private void bindNativeAd(NativeAd4 ad)
    {
        // Binding is skipped after destroy, or when the ad is missing, invalid or expired; in
        // those cases the current content stays.
        if (!(destroyed || ad == null || ad.isInvalid() || ad.isExpired()))

        {

            // Inflates the ad layout and registers each child with NativeAdView, so it can fill
            // the title, body, image, action and choice views from the ad.
            View rootView2 = LayoutInflater.from(AppContext2.getAppContext()).inflate(R.layout.e7, null);
            NativeAdView nativeAdView2 = new NativeAdView(getContext());
            nativeAdView2.setContentView(rootView2);
            nativeAdView2.setAdActionView(rootView2.findViewById(R.id.bj));
            nativeAdView2.setAdBodyView((TextView) rootView2.findViewById(R.id.bo));
            AcbNativeAdPrimaryView primaryView = rootView2.findViewById(R.id.ca);
            primaryView.setBitmapConfig(Bitmap.Config.RGB_565);
            primaryView.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
            nativeAdView2.setAdPrimaryView(primaryView);
            nativeAdView2.setAdTitleView((TextView) rootView2.findViewById(R.id.ck));
            nativeAdView2.setAdChoiceView((ViewGroup) rootView2.findViewById(R.id.bt));
            // Clears any earlier content, such as a fallback card, before the ad view is added.
            removeAllViews();
            addView(nativeAdView2);
            nativeAdView2.render(ad, "0_InFeed_SecurityReportFuntionPage");

        }
    }


    private void showFallbackAd()
    {
        if (!destroyed)
        {
            // Kept in adView so that destroy can call refresh on it.
            adView = SecurityReportCardManager.getInstance().getCard();
            if (adView != null)
            {
                removeAllViews();
                View view = adView.createView(callBack);
                // The old content is already cleared at this point, so a null view leaves the slot
                // empty.
                if (view != null)
                {
                    addView(view);
                }
            }
        }
    }

}
