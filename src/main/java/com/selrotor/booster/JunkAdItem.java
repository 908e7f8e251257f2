/*
 * A feed row that hosts one shared native ad view and swaps in a fresh ad after each click.
 * bindViewHolder moves adView into the holder's container, hides the placeholder view and installs
 * a click listener. It logs the viewed event at most once, and setReportOnView can trigger that
 * same event. A click logs an event and calls loadAd. loadAd requests one ad from the
 * "Notification" placement and falls back to a resolved placement if that load reports an error.
 * On success it replaces the ad, binds it to adView and asks the adapter to rebind the row.
 * release marks the item destroyed, frees the ad and cancels a pending load.
 */
package com.selrotor.booster;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class JunkAdItem extends BaseFlexibleItem<JunkAdItem.JunkAdHolder> {
    private NativeAd4 ad;
    private NativeAdView adView;
    private NativeAdLoader adLoader;
    /**
     * Set once the viewed event has been logged and never cleared, so each item logs that event at
     * most once.
     */
    private boolean viewReported;
    /**
     * Whether the row currently counts as visible. It gates the viewed event both in
     * bindViewHolder and in setReportOnView.
     */
    private boolean reportOnView;

    /**
     * Set only by release. A load that completes after release reads it and destroys the new ad
     * instead of showing it.
     */
    private boolean destroyed;

    public JunkAdItem(NativeAdView adView, NativeAd4 ad, boolean visible) {
        this.ad = ad;
        this.adView = adView;
        reportOnView = visible;
    }

    /**
     * Lets the owner log the viewed event when the row becomes visible, without waiting for a
     * rebind. viewReported keeps this and bindViewHolder from logging twice.
     */
    public void setReportOnView(boolean visible) {
        reportOnView = visible;
        if (!viewReported && reportOnView) {
            viewReported = true;
            EventLogger.logEvent("NotiOrganizer_Junk_Ads_Viewed");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.jn;
    }

    @Override
    public JunkAdHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new JunkAdHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, JunkAdHolder holder, final int position, List payloads) {
        // With no ad (never given, or cleared by release), bind leaves the container and
        // placeholder as the layout or an earlier bind left them.
        if (ad != null) {
            // the ad view is shared, so detach it from any previous holder first
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            holder.container.removeAllViews();
            // addView throws if adView still has a parent, which is why the detach above must come
            // before this line.
            holder.container.addView(adView);

            holder.hideView.setVisibility(View.GONE);

            // The click listener is replaced on every bind, so a click reloads using the adapter
            // and position of the latest bind.
            ad.setAdClickListener(new NativeAd4.AdClickListener() {
                @Override
                public void onAdClicked(AdClickEvent adClickEvent) {
                    EventLogger.logEvent("NotiOrganizer_Junk_Ads_Clicked");
                    loadAd(adapter, position, "Notification");
                }
            });

            if (!viewReported && reportOnView) {
                viewReported = true;
                EventLogger.logEvent("NotiOrganizer_Junk_Ads_Viewed");
            }
        }
    }

    private void loadAd(final ItemAdapter2 adapter, final int position, final String placementName) {
        // A non-null adLoader marks a load in flight. Further clicks are ignored until the load
        // finishes or release cancels it.
        if (adLoader == null) {
            adLoader = NativeAdManager2.getInstance().createLoader(placementName);
            adLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader nativeAdLoader, List<NativeAd4> list) {
                    // Cleared first, so a later click can start a new load even when this result
                    // list is null or empty.
                    adLoader = null;
                    if (list != null && !list.isEmpty()) {
                        // The previous ad is destroyed before it is replaced. If the item was
                        // released meanwhile, both the old ad and the new one are destroyed.
                        if (ad != null) {
                            ad.destroy();
                        }
                        if (destroyed) {
                            ad = null;
                            list.get(0).destroy();
                        } else {
                            ad = list.get(0);
                            ad.setAdClickListener(new NativeAd4.AdClickListener() {
                                @Override
                                public void onAdClicked(AdClickEvent adClickEvent) {
                                    EventLogger.logEvent("NotiOrganizer_Junk_Ads_Clicked");
                                    loadAd(adapter, position, "Notification");
                                }
                            });
                            adView.bind(list.get(0), "0_InFeed_NotificationFuntionPage");
                            // notifyItemChanged makes the adapter call bindViewHolder again, which
                            // re-attaches adView. viewReported is already true, so the viewed
                            // event is not logged a second time.
                            adapter.notifyItemChanged(position);
                        }
                    }
                }

                @Override
                public void onLoadFailed(NativeAdLoader nativeAdLoader, AdError2 adError) {
                    adLoader = null;
                    // fall back to another placement when the primary one fails
                    if (adError != null) {
                        // Only a failed "Notification" load falls back. A failure on the resolved
                        // placement falls back again only if its name also equals "Notification".
                        // A null error stops the chain.
                        if (TextUtils.equals(placementName, "Notification")) {
                            loadAd(adapter, position, PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
                            return;
                        }
                    }
                }
            });
        }
    }

    public void release() {
        // The flag is set before the ad and loader are cleared, so a callback that still arrives
        // sees it and discards its ad.
        destroyed = true;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JunkAdItem adItem = (JunkAdItem) o;
        // Equal only when both items reference the same ad object, or both have a null ad.
        return adItem.ad == ad;
    }

    class JunkAdHolder extends BaseViewHolder {
        private RelativeLayout container;
        private View hideView;

        private JunkAdHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            container = (RelativeLayout) view.findViewById(R.id.atl);
            hideView = view.findViewById(R.id.a9o);
        }
    }

}
