package com.selrotor.booster;

import android.database.ContentObserver;
import android.net.Uri;

/**
 * Whether the user has bought the removal of ads. The purchase goes through the store's billing
 * service, which this build cannot reach, so the answer is "not subscribed": only a verified
 * purchase may change it, and nothing in the app's start or settings does. Observers hear every
 * change.
 */
public class SubscriptionManager {
    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    private volatile boolean subscribed;

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void registerObserver(ContentObserver observer) {
        AppContext.getContext().getContentResolver().registerContentObserver(getUri(), false, observer);
    }

    /**
     * Records the outcome of a verified purchase. Only the billing service's answer may call
     * this; none reaches this build.
     */
    void onPurchaseVerified(boolean subscribed) {
        if (this.subscribed != subscribed) {
            this.subscribed = subscribed;
            AppContext.getContext().getContentResolver().notifyChange(getUri(), null);
        }
    }

    /** Asks the billing service for the removal of ads; false when it cannot be reached. */
    public boolean purchase() {
        AdLog.i("SubscriptionManager", "billing service unavailable, no purchase made");
        return false;
    }

    private static Uri getUri() {
        return Uri.parse("content://" + AppContext.getContext().getPackageName() + ".acbads/subscription");
    }
}
