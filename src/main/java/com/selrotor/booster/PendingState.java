package com.selrotor.booster;

import android.text.TextUtils;

/**
 * Remembers the module whose done page was last requested, so that HomeActivity can show the
 * "back to main" placement for it on its next resume. The value is cleared once it has been
 * offered.
 */
public class PendingState {

    private static final PendingState INSTANCE = new PendingState();

    private String pendingValue;

    public static PendingState getInstance() {
        return INSTANCE;
    }

    public synchronized void setPendingValue(String value) {
        pendingValue = value;
    }

    public synchronized String getPendingValue() {
        return pendingValue;
    }

    public synchronized boolean isPending() {
        return !TextUtils.isEmpty(pendingValue);
    }

    public synchronized void clearPending() {
        pendingValue = null;
    }
}
