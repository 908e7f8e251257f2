/*
 * Shows native ads in a container built from an inflated layout and, each time the shown ad is
 * clicked, fetches another ad and replaces the view with it. show hops to the main thread and
 * builds the view; a click on the current ad calls loadNewNativeAd, which takes a waiting ad from
 * NativeAdHolder or starts a loader, then sets currentAd and reruns showNativeAd through the main
 * looper. Every ad the presenter takes goes into loadedAds, so destroy can release them all,
 * cancel a running loader and drop the listener. The destroyed flag keeps late loads and delayed
 * callbacks from showing or keeping ads.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class NativeAdPresenter implements AdPresenter
{

    /**
     * Holds every ad this presenter has taken, including the constructor's; destroy releases and
     * clears them, and nothing removes an ad earlier, so replaced ads stay here until then.
     */
    private List<NativeAd4> loadedAds = new ArrayList<>();
    /**
     * Bound to the looper of the thread that builds the presenter, and used only for the 3 second
     * delay in loadNewNativeAd.
     */
    private Handler handler = new Handler();
    private Context context;
    private NativeAd4 currentAd;
    private ViewGroup container;
    private View contentView;

    private AdPresenterListener listener;
    /**
     * Non-null while a loader exists, which makes loadNewNativeAd refuse to start another; only
     * onLoadFailed and destroy set it back to null.
     */
    private NativeAdLoader adLoader;
    private boolean destroyed;

    private String moduleName;

    public NativeAdPresenter(Context context, NativeAd4 nativeAd, ViewGroup container, View contentView, String moduleName)
    {
        this.context = context;
        this.currentAd = nativeAd;
        this.container = container;
        this.contentView = contentView;
        this.moduleName = moduleName;

        loadedAds.add(nativeAd);
    }

    @Override
    public void setListener(AdPresenterListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void show(final boolean isAnimated)
    {
        // Posting to the main looper lets callers on any thread use show, since showNativeAd
        // inflates and touches views.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showNativeAd(isAnimated);
            }
        });
    }

    private void loadNewNativeAd(final Runnable callback)
    {
        Logger3.log("PROMOTE_NATIVE_AD_HELPER","loadNewNativeAd()");
        if (!PromoteUtil.isNewBoostDoneAdEnabled())
        {
            return;
        }
        if (adLoader != null)
        {
            Logger3.log("PROMOTE_NATIVE_AD_HELPER","loadNewNativeAd(), loading");
            return;
        }
        // A waiting ad from the shared holder is used first; it is shown after a 3000 ms pause on
        // the field handler, and skipped if destroy ran in the meantime.
        NativeAd4 tempNativeAd = NativeAdHolder.getInstance().pollNativeAd();

        if (tempNativeAd != null)
        {
            Logger3.log("PROMOTE_NATIVE_AD_HELPER","loadNewNativeAd(), fetchAcbNativeAd success");
            loadedAds.add(tempNativeAd);
            currentAd = tempNativeAd;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        callback.run();
                    }
                }
            }, 3000);
            return;
        }
        Logger3.log("PROMOTE_NATIVE_AD_HELPER","loadNewNativeAd(), start load ad");
        // Otherwise a loader for the resolved NewBoostDone placement requests one ad.
        adLoader = NativeAdManager2.getInstance().createLoader(PlacementNameResolver.resolvePlacementName("NewBoostDone", "NewBoostDone"));
        adLoader.load(1, new NativeAdLoader.LoadCallback()
        {
            @Override
            public void onLoadSuccess(NativeAdLoader adLoader, List<NativeAd4> adList)
            {
                if (adList != null && !adList.isEmpty())
                {
                    // Once destroyed, loadedAds has already been released and cleared, so ads
                    // arriving now are released here instead of being kept.
                    if (destroyed)
                    {
                        for (NativeAd4 ad : adList)
                        {
                            ad.release();
                        }
                        return;
                    }

                    // Only the first ad of the list is kept and shown; callback runs directly, so
                    // it must hand off to the main thread itself, as the click handler's callback
                    // does.
                    loadedAds.add(adList.get(0));
                    currentAd = adList.get(0);
                    callback.run();
                    Logger3.log("PROMOTE_NATIVE_AD_HELPER","loadNewNativeAd(), onAdReceived(), load success");
                }
            }

            @Override
            public void onLoadFailed(NativeAdLoader adLoader, AdError2 error)
            {
                NativeAdPresenter.this.adLoader = null;
                Logger3.log("PROMOTE_NATIVE_AD_HELPER","loadNewNativeAd(), onAdFinished(), hsError = " + error);
            }
        });
    }

    @Override
    public void destroy()
    {
        if (!destroyed)
        {
            destroyed = true;

            if (adLoader != null)
            {
                adLoader.cancel();
                adLoader = null;
            }
            // Releases every taken ad, including ones already replaced on screen.
            for (NativeAd4 ad : loadedAds)
            {
                ad.release();
            }
            loadedAds.clear();

            listener = null;
        }
    }

    private void showNativeAd(final boolean animated)
    {
        // Each call builds a fresh NativeAdView and wires the layout's title, body, image, icon,
        // choice area and action button into it before binding.
        NativeAdView adView = new NativeAdView(context);
            final View view = LayoutInflater.from(context).inflate(R.layout.pd, null);
            adView.setView(view);
            adView.setAdTitleView((TextView) view.findViewById(R.id.aq1));
            adView.setAdBodyView((TextView) view.findViewById(R.id.apf));
            AcbNativeAdPrimaryView primaryView = (AcbNativeAdPrimaryView) view.findViewById(R.id.apy);
            // RGB_565 stores two bytes per pixel instead of four, halving image memory at the cost
            // of alpha.
            primaryView.setBitmapConfig(Bitmap.Config.RGB_565);
            primaryView.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
            adView.setAdPrimaryView(primaryView);
            AcbNativeAdIconView iconView = (AcbNativeAdIconView) view.findViewById(R.id.c8);
            iconView.setBitmapConfig(Bitmap.Config.RGB_565);
            adView.setAdIconView(iconView);
            adView.setAdChoiceView((ViewGroup) view.findViewById(R.id.apj));
            FlashButton actionView = (FlashButton) view.findViewById(R.id.aph);
            actionView.setVisibility(View.VISIBLE);
            // The medium sans-serif family is requested only from Lollipop on; older versions fall
            // back to plain sans serif.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                actionView.setTypeface(Typeface.SANS_SERIF);
            }
            actionView.setRepeatCount(10);
            adView.setAdActionView(actionView);

        // A click loads the next ad and shows it once it is ready
        currentAd.setAdClickListener(new NativeAd4.AdClickListener() {
            @Override
            public void onAdClicked(AdClickEvent adClickEvent) {
                // Each shown ad gets its own click listener, so the cycle repeats for every newly
                // shown ad, always with the original animated flag.
                loadNewNativeAd(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The redraw is posted to the main looper whichever thread the load
                        // finishes on, because showNativeAd touches views.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showNativeAd(animated);
                            }
                        });
                    }
                });
                // Clicks are reported whether or not a new load actually starts.
                if (listener != null)
                {
                    listener.onAdClicked();
                }
            }
        });

        if (animated)
        {
            // The view stays invisible until its first layout gives it a height, then slides up by
            // that height over 200 ms and fades in over 100 ms, both after a 560 ms delay; the
            // listener removes itself so this runs once.
            view.setAlpha(0f);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else
                    {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
                    animator.setDuration(200);
                    animator.setInterpolator(new EaseInterpolator2());
                    animator.setStartDelay(560);
                    animator.addListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                        }
                    });
                    animator.start();

                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                    alphaAnim.setDuration(100);
                    alphaAnim.setInterpolator(new EaseInterpolator2());
                    alphaAnim.setStartDelay(560);
                    alphaAnim.start();

                    // The content view fades in over 300 ms starting at 600 ms, so it is fully
                    // shown at 900 ms.
                    revealContentView(true);
                }
            });
        } else
        {
            revealContentView(false);
        }
        // Unlike the express presenter, the 90 dp top inset is applied on every device; at density
        // 3.0 that is 270 px.
        container.setPadding(0, (int)(90 * context.getResources().getDisplayMetrics().density), 0, 0);
        // Removing old views first makes a reshow after a click replace the previous ad instead of
        // stacking a second one.
        container.removeAllViews();
        container.addView(adView);
        // moduleName must be non-null, since a switch on a null String throws
        // NullPointerException. Other names (the Wi-Fi boost and speed test pages) bind the ad
        // without a placement tag, so its title, body and call to action still show.
        switch (moduleName) {
        case "MemoryBoost":
            adView.bindAd(currentAd, "0_DonePage_TapCleanResultPage");
            break;
        case "BatterySaver":
            adView.bindAd(currentAd, "0_DonePage_BatterySaverResultPage");
            break;
            case "JunkClean":
                adView.bindAd(currentAd, "0_DonePage_JunkCleanResultPage");
                break;
            case "CpuCooler":
                adView.bindAd(currentAd, "0_DonePage_CoolerResultPage");
                break;
            case "Security":
                adView.bindAd(currentAd, "0_DonePage_SecurityResultPage");
                break;
            default:
                adView.bindAd(currentAd);
                break;
        }
        // onAdShown fires right after binding, on every show including reshows, rather than from
        // an ad callback.
        if(listener!=null){
            listener.onAdShown();
        }

        Logger3.log("PROMOTE_NATIVE_AD_HELPER","displayAdViewStyleBottomPicture(), url = " + currentAd.getUrl());
    }


    /**
     * Same reveal as in the express presenter: clickable, then alpha 1 at once or by a delayed
     * fade.
     */
    private void revealContentView(boolean withAnim)
    {
        contentView.setClickable(true);

        if (!withAnim)
        {
            contentView.setAlpha(1f);
        } else
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
            animator.setDuration(300);
            animator.setInterpolator(new EaseInterpolator2());
            animator.setStartDelay(600);
            animator.start();
        }

    }

}
