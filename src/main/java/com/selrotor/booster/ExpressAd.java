package com.selrotor.booster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;

/**
 * A view that shows the ads of an express placement: a banner, or a native ad drawn in the app's
 * custom layout. It loads its first ad when asked to (loadAd or setAdLoadListener); with auto
 * switch on, a click brings the next ad in. Releasing the view releases its ad and stops its load.
 */
public class ExpressAd extends FrameLayout {

    /** Hears that the view got a chance to show an ad, whether or not one then loads. */
    public interface AdChanceListener {
        void onAdChance();
    }

    /** Hears what the user does with the shown ad. */
    public interface ExpressAdViewListener {
        default void onAdShown(ExpressAd expressAd) {
            onAdViewed(expressAd);
        }

        default void onAdViewed(ExpressAd expressAd) {
        }

        void onAdClicked(ExpressAd expressAd);
    }

    /** Hears how the load of the view's ad ended; cpm is the loaded ad's price. */
    public interface AdLoadListener {
        void onAdLoaded(ExpressAd expressAd, float cpm);

        void onAdFailed(ExpressAd expressAd, AdError2 error);
    }

    private final String placementName;
    private final String chanceTag;
    private AdCustomLayout customLayout;
    private int switchesLeft;
    private AdChanceListener chanceListener;
    private ExpressAdViewListener viewListener;
    private AdLoadListener loadListener;
    private AdLoader loader;
    private AdClickEvent currentAd;
    private boolean released;
    // Results come to the main thread through a handler of its own: a view's post waits until
    // the view is attached, and the home page attaches its banner only once it has loaded.
    private final Handler main = new Handler(Looper.getMainLooper());

    public ExpressAd(Context context, String placementName, String chanceTag) {
        super(context);
        this.placementName = placementName;
        this.chanceTag = chanceTag;
    }

    /** A view showing an express ad that was loaded beforehand. */
    ExpressAd(Context context, String placementName, AdClickEvent ad) {
        this(context, placementName, (String) null);
        show(ad);
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setCustomLayout(AdCustomLayout layout) {
        this.customLayout = layout;
    }

    /** After each click, up to count times, the next ad of the placement replaces the shown one. */
    public void setAutoSwitchAd(int count) {
        this.switchesLeft = count;
    }

    public void setAdChanceListener(AdChanceListener listener) {
        this.chanceListener = listener;
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.viewListener = listener;
    }

    /** Starts loading the view's ad; the listener hears the outcome. */
    public void setAdLoadListener(AdLoadListener listener) {
        loadAd(listener);
    }

    public void loadAd(AdLoadListener listener) {
        this.loadListener = listener;
        loadAd();
    }

    public void loadAd() {
        if (released || loader != null) {
            return;
        }
        if (chanceListener != null) {
            chanceListener.onAdChance();
        } else if (chanceTag != null) {
            AdManager2.getInstance().logAdChance(chanceTag);
        }
        loader = AdManager2.getInstance().createLoader(placementName);
        loader.load(1, new AdLoader.LoadListener() {
            @Override
            public void onLoadSuccess(AdLoader adLoader, final List<AdClickEvent> ads) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(ads);
                    }
                });
            }

            @Override
            public void onLoadFailed(AdLoader adLoader, final AdError2 error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        loader = null;
                        // A null error ends a load that delivered all it was asked for.
                        if (error != null && loadListener != null && currentAd == null) {
                            loadListener.onAdFailed(ExpressAd.this, error);
                        }
                    }
                });
            }
        });
    }

    private void onLoaded(List<AdClickEvent> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        if (released) {
            for (AdClickEvent ad : ads) {
                ad.release();
            }
            return;
        }
        boolean first = currentAd == null;
        show(ads.get(0));
        // show() keeps no ad that gives no view.
        if (first && currentAd != null && loadListener != null) {
            loadListener.onAdLoaded(this, currentAd.getEcpm());
        }
    }

    /** Loads the next ad, which replaces the shown one when it arrives. */
    public void refresh() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        loadAd();
    }

    private void show(AdClickEvent ad) {
        View view = null;
        if (ad instanceof BannerAdBase) {
            view = ((BannerAdBase) ad).getView(getContext());
        } else if (ad instanceof NativeAd4) {
            view = bindNative((NativeAd4) ad);
        }
        if (view == null) {
            ad.release();
            return;
        }
        if (currentAd != null) {
            currentAd.release();
        }
        currentAd = ad;
        ad.setEventListener(new AdClickEvent.AdEventListener() {
            @Override
            public void onAdDisplayed(AdClickEvent shown) {
                if (viewListener != null) {
                    viewListener.onAdShown(ExpressAd.this);
                }
            }

            @Override
            public void onAdClicked(AdClickEvent clicked) {
                if (viewListener != null) {
                    viewListener.onAdClicked(ExpressAd.this);
                }
                if (switchesLeft > 0) {
                    switchesLeft--;
                    refresh();
                }
            }

            @Override
            public void onAdClosed(AdClickEvent closed) {
            }

            @Override
            public void onAdFailed(AdClickEvent failed, AdError2 error) {
            }

            @Override
            public void onAdRewarded(AdClickEvent rewarded) {
            }
        });
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (ad instanceof BannerAdBase) {
            // A banner counts as seen once it is on screen; networks that report impressions
            // themselves are counted once all the same.
            ((BannerAdBase) ad).notifyAdDisplayed();
        }
    }

    /** Draws a native ad in the custom layout, or in a plain title-and-body one without it. */
    private View bindNative(NativeAd4 ad) {
        NativeAdView adView = new NativeAdView(getContext());
        if (customLayout != null) {
            View content = LayoutInflater.from(getContext()).inflate(customLayout.getLayoutId(), adView, false);
            adView.setContentView(content);
            adView.setAdTitleView(findText(content, customLayout.getTitleId()));
            adView.setAdBodyView(findText(content, customLayout.getBodyId()));
            View icon = find(content, customLayout.getIconId());
            if (icon instanceof AcbNativeAdIconView) {
                adView.setAdIconView((AcbNativeAdIconView) icon);
            }
            adView.setAdActionView(find(content, customLayout.getActionId()));
            View choice = find(content, customLayout.getChoiceId());
            if (choice instanceof ViewGroup) {
                adView.setAdChoiceView((ViewGroup) choice);
            }
        } else {
            TextView title = new TextView(getContext());
            adView.setContentView(title);
            adView.setAdTitleView(title);
        }
        adView.bindAd(ad, chanceTag);
        return adView;
    }

    private static View find(View content, int id) {
        return id != 0 ? content.findViewById(id) : null;
    }

    private static TextView findText(View content, int id) {
        View view = find(content, id);
        return view instanceof TextView ? (TextView) view : null;
    }

    /** Stops the load and releases the shown ad; the view shows nothing from then on. */
    public void release() {
        released = true;
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        if (currentAd != null) {
            currentAd.release();
            currentAd = null;
        }
        removeAllViews();
    }

    public void destroy() {
        release();
    }
}
