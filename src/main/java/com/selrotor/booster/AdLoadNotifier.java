package com.selrotor.booster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners of an adapter's bid how it went. Each outcome is reported once: a bid round
 * can end by the bid, by a failure or by its timeout, and only the first of these is passed on.
 */
public class AdLoadNotifier {
    private final List<AdLoadListener2> listeners = new CopyOnWriteArrayList<>();
    private boolean reported;

    public void addListener(AdLoadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        reported = false;
    }

    /** Replaces every listener with this one. */
    public void setListener(AdLoadListener2 listener) {
        listeners.clear();
        addListener(listener);
    }

    public void notifyBid(AdAdapter adapter, double price) {
        if (markReported()) {
            if (adapter instanceof BaseAdAdapter) {
                ((BaseAdAdapter) adapter).reportBidSuccess(price);
            }
            for (AdLoadListener2 listener : listeners) {
                listener.onBidSuccess(adapter, price);
            }
        }
    }

    public void notifyLoaded(AdAdapter adapter, double price) {
        notifyBid(adapter, price);
    }

    public void notifyLoad(AdAdapter adapter, double price) {
        notifyBid(adapter, price);
    }

    public void notifyBidPrice(AdAdapter adapter, double price) {
        notifyBid(adapter, price);
    }

    public void notifySuccess(AdAdapter adapter, double price) {
        notifyBid(adapter, price);
    }

    public void notifyFailure(AdAdapter adapter, AdError2 error) {
        if (markReported()) {
            if (adapter instanceof BaseAdAdapter) {
                ((BaseAdAdapter) adapter).reportBidFailed(error);
            }
            for (AdLoadListener2 listener : listeners) {
                listener.onBidFailed(adapter, error);
            }
        }
    }

    public void notifyFailed(AdAdapter adapter, AdError2 error) {
        notifyFailure(adapter, error);
    }

    public void notifyLoad(AdAdapter adapter, AdError2 error) {
        notifyFailure(adapter, error);
    }

    public void notifyBidFailed(AdAdapter adapter, AdError2 error) {
        notifyFailure(adapter, error);
    }

    private synchronized boolean markReported() {
        if (reported) {
            return false;
        }
        reported = true;
        return true;
    }
}
