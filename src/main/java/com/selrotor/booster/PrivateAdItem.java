/*
 * An ad row that sits under a PackageGroupItem header through ExpandableItem. It hosts one shared
 * native ad view in a layout chosen by the caller, and tags its analytics with a location.
 * bindViewHolder moves adView into the holder's container and installs a click listener. It logs
 * the viewed event once while the row is visible, and hides the placeholder only if
 * setHideAdView(true) ran before the bind. A click logs with the location and runs loadAd, which
 * fetches one ad from "Notification" and falls back to a resolved placement on error. On success
 * it swaps the ad, rebinds adView and notifies the adapter. release flags the item, destroys the
 * ad and cancels a pending load.
 */
package com.selrotor.booster;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class PrivateAdItem extends FlexItem<PrivateAdItem.PrivateAdHolder> implements ExpandableItem<PackageGroupItem> {

    /**
     * Other code can read or replace this field directly. equals compares it by reference, and
     * bindViewHolder does nothing while it is null.
     */
    public NativeAd4 ad;
    private NativeAdView adView;
    /**
     * The header this row belongs to, stored by setHeader and returned by getHeader.
     */
    private PackageGroupItem listener;
    private NativeAdLoader adLoader;
    /**
     * Locations below 4 are logged as their number and all others as "load". Location 0 is also
     * the only one setVisible logs for.
     */
    private int location = 0;

    private boolean visible;
    private boolean viewReported;

    /**
     * Set by release and never cleared. onLoadSuccess checks it to destroy an ad that arrives too
     * late.
     */
    private boolean released;
    private boolean hideAdView;

    /**
     * Supplied by the caller. The layout must contain a RelativeLayout with the container id. The
     * placeholder is optional, because bind checks it for null.
     */
    private int layoutId;

    public PrivateAdItem(NativeAdView adView, NativeAd4 ad, int location, int layoutId, boolean visible) {
        this.ad = ad;
        this.adView = adView;
        this.location = location;
        this.layoutId = layoutId;
        this.visible = visible;
        this.setHidden(false);
        setSwipeable(false);
        setDraggable(false);
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public void setHideAdView(boolean hideAdView) {
        this.hideAdView = hideAdView;
    }

    @Override
    public PrivateAdHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new PrivateAdHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, PrivateAdHolder holder, final int position, List payloads) {
        if (ad != null) {
            // the ad view is shared, so detach it from any previous holder first
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            holder.container.removeAllViews();
            // addView throws if adView still has a parent, so the detach above has to come first.
            holder.container.addView(adView);

            ad.setAdClickListener(new NativeAd4.AdClickListener() {
                @Override
                public void onAdClicked(AdClickEvent adClickEvent) {
                    // For example, location 2 logs "2", while locations 4 and 7 both log "load".
                    if (location < 4) {
                        EventLogger.logEvent("NotiOrganizer_Private_Ads_Clicked", "Location", location + "");
                    } else {
                        EventLogger.logEvent("NotiOrganizer_Private_Ads_Clicked", "Location", "load");
                    }
                    // The listener is replaced on every bind, so the reload uses the adapter and
                    // position from the most recent bind.
                    loadAd(adapter, position, "Notification");
                }
            });

            if (!viewReported && visible) {
                viewReported = true;
                if (location < 4) {
                    EventLogger.logEvent("NotiOrganizer_Private_Ads_Viewed", "Location", location + "");
                } else {
                    EventLogger.logEvent("NotiOrganizer_Private_Ads_Viewed", "Location", "load");
                }
            }

            // Nothing here makes the placeholder visible again, so a holder hidden by an earlier
            // bind stays hidden.
            if (holder.hideView != null && hideAdView) {
                holder.hideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only location 0 logs from here. For example, location 2 with setVisible(true) logs nothing
     * until bindViewHolder runs while the row is visible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!viewReported && this.visible && location == 0) {
            viewReported = true;
            EventLogger.logEvent("NotiOrganizer_Private_Ads_Viewed", "Location", "0");
        }
    }

    @Override
    public PackageGroupItem getHeader() {
        return listener;
    }

    @Override
    public void setHeader(PackageGroupItem listener) {
        this.listener = listener;
    }

    private void loadAd(final ItemAdapter2 adapter, final int position, final String placementName) {
        // A non-null adLoader means a load is in progress. Clicks during that time start nothing
        // new.
        if (adLoader == null) {
            adLoader = NativeAdManager2.getInstance().createLoader(placementName);
            adLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader nativeAdLoader, List<NativeAd4> list) {
                    // Cleared before the list is checked, so an empty result still lets a later
                    // click load again.
                    adLoader = null;
                    if (list != null && !list.isEmpty()) {
                        if (ad != null) {
                            ad.destroy();
                        }
                        // After release, the old ad is destroyed above and the new one here, so no
                        // ad outlives the item.
                        if (released) {
                            ad = null;
                            list.get(0).destroy();
                        } else {
                            ad = list.get(0);
                            ad.setAdClickListener(new NativeAd4.AdClickListener() {
                                @Override
                                public void onAdClicked(AdClickEvent adClickEvent) {
                                    if (location < 4) {
                                        EventLogger.logEvent("NotiOrganizer_Private_Ads_Clicked", "Location", location + "");
                                    } else {
                                        EventLogger.logEvent("NotiOrganizer_Private_Ads_Clicked", "Location", "load");
                                    }
                                    loadAd(adapter, position, "Notification");
                                }
                            });
                            adView.bind(list.get(0), "0_InFeed_NotificationFuntionPage");
                            // The adapter's rebind calls bindViewHolder, which re-attaches adView.
                            // viewReported is already true, so no second viewed event is logged.
                            adapter.notifyItemChanged(position);
                        }
                    }
                }

                @Override
                public void onLoadFailed(NativeAdLoader nativeAdLoader, AdError2 adError) {
                    adLoader = null;
                    // fall back to another placement when the primary one fails
                    if (adError != null) {
                        // Only the "Notification" placement falls back. A null error ends the load
                        // with no retry.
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
        released = true;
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
        PrivateAdItem adItem = (PrivateAdItem) o;
        // Both the location and the ad reference must match. The same ad shown at locations 1 and
        // 2 gives two unequal items.
        return adItem.location == location && adItem.ad == ad;
    }

    class PrivateAdHolder extends BaseViewHolder {
        private RelativeLayout container;
        private View hideView;

        private PrivateAdHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            container = (RelativeLayout) view.findViewById(R.id.atl);
            hideView = view.findViewById(R.id.a9o);
        }

        @Override
        public View getFrontView() {
            // Returns the ad container, not the whole row view.
            return container;
        }
    }

}
