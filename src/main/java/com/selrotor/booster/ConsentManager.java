/*
 * Process-wide consent holder, created on first request, whose reported state comes only from a
 * boolean set through setConsent.
 */
package com.selrotor.booster;

import android.content.Context;

public class ConsentManager extends ConsentBase{
    private static final String TAG = ConsentManager.class.getSimpleName();

    private static ConsentManager instance = null;

    private boolean accepted = false;

    static private GdprState consentState = GdprState.UNKNOWN;

    private ConsentManager(Context context) {
    }

    /**
     * Not synchronized; only the first call builds the instance, and the context argument has no
     * effect on it.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public static ConsentManager getInstance() {
        return getInstance(AppContext2.getContext());
    }

    public void setConsent(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public GdprState getConsentState() {
        if (accepted) {
            consentState = GdprState.ACCEPTED;
        } else {
            consentState = GdprState.DECLINED;
        }
        return consentState;
    }
}
