/*
 * Runs one SingleLoadTask through AdTaskRunner and reports its end once to a Listener: success
 * passes the task's loaded ads with a null error, and failure passes null ads with the error. The
 * listener is dropped after the first report or on stop, so a stopped loader reports nothing.
 */
package com.selrotor.booster;

import android.content.Context;

import java.util.List;

public class SingleAdLoader extends AdTaskRunner {
    private AdAdapter adapter;

    private Listener listener;
    private AdConfig3 placement;
    protected SingleAdLoader(Context context, AdConfig3 placement, String waterFallId) {
        super(new SingleLoadTask(context, placement, waterFallId));
        this.placement = placement;
    }

    protected SingleAdLoader(AdAdapter adapter) {
        super(new SingleLoadTask(adapter));
        this.placement = adapter.getConfig();
        this.adapter = adapter;
    }

    /**
     * Acts only for a loader built from an adapter that is a BidPriceProvider; the placement field
     * stays as it was.
     */
    public void applyPlacement(AdConfig3 placement) {
        if (adapter != null && adapter instanceof BidPriceProvider) {
            this.adapter.setPlacement(placement);
        }
    }

    /**
     * 加载失败
     */
    @Override
    protected void notifyFailure(AdError2 error) {
        if (listener != null) {
            listener.onLoadFinished(this, null, error);
            listener = null;
        }
        super.notifyFailure(error);
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 加载完成
     */
    @Override
    protected void notifySuccess() {
        if (listener != null) {
            listener.onLoadFinished(this, ((SingleLoadTask) getTask()).getLoadedAds(), null);
            listener = null;
        }
        super.notifySuccess();
    }

    @Override
    public void stop() {
        if (listener != null) {
            listener = null;
        }
        super.stop();
    }

    public AdConfig3 getPlacement() {
        return placement;
    }

    /**
     * A bidding adapter's live bid price wins over the configured price; the double is narrowed to
     * float.
     */
    public float getPrice() {
        if (this.adapter != null && this.adapter instanceof BidPriceProvider) {
            return (float) ((BidPriceProvider) this.adapter).getBidPrice();
        }
        return this.placement.getPrice();
    }

    public interface Listener {
        void onLoadFinished(SingleAdLoader loader, List<AdClickEvent> ads, AdError2 error);
    }

}
