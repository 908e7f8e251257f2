package com.selrotor.booster;

/**
 * Source of the user's data consent that the ad SDKs are configured with.
 */
public abstract class ConsentBase {
    public abstract GdprState getConsentState();
}
