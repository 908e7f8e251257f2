package com.selrotor.booster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the "remove ads" purchase. Whether the offer is switched on and shown comes from the
 * remote config; whether it was bought is asked of the store's billing service. No billing
 * service is built into this app, so every query fails and the user counts as not paid.
 */
public class RemoteConfig2 {
    private static final RemoteConfig2 INSTANCE = new RemoteConfig2();

    /** Failure code reported when no billing service can be reached. */
    private static final int BILLING_UNAVAILABLE = 3;

    private final List<QueryListener> listeners = new CopyOnWriteArrayList<>();

    private RemoteConfig2() {
    }

    public static RemoteConfig2 getInstance() {
        return INSTANCE;
    }

    public interface QueryListener {
        void onQueryFailed(int code, String message);
    }

    /**
     * Empty implementation for listeners that only need one of the callbacks.
     */
    public static class QueryListenerAdapter implements QueryListener {
        @Override
        public void onQueryFailed(int code, String message) {
        }
    }

    public void addListener(QueryListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(QueryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the billing service for the user's purchases; without one the query fails at once.
     */
    public void refresh() {
        for (QueryListener listener : listeners) {
            listener.onQueryFailed(BILLING_UNAVAILABLE, "billing service unavailable");
        }
    }

    public void onSessionStart() {
        refresh();
    }

    public boolean supportIapService() {
        return false;
    }

    public boolean supportSubscriptions() {
        return false;
    }

    public boolean isEnabled() {
        return RemoteConfig.getBoolean(false, "Application", "RemoveAds", "Enabled");
    }

    public boolean isVisible() {
        return RemoteConfig.getBoolean(false, "Application", "RemoveAds", "Visible");
    }

    /**
     * Nothing is bought while no billing service answers.
     */
    public boolean isPurchased() {
        return false;
    }

    public boolean isPro() {
        return false;
    }

    public boolean isProUser() {
        return false;
    }

    public boolean isAdFree() {
        return false;
    }

    public boolean isAdDisabled() {
        return false;
    }
}
