/*
 * Receives each stage of an ad request: start, fill, success, delay, retry, timeout, expiry,
 * cancellation, failure and completion. The delay and timeout events carry a duration, and fill,
 * success and delay also carry the result.
 */
package com.selrotor.booster;

public interface AdRequestListener {
    void onRequestCancelled(AdRequest adRequest);

    void onRequestCompleted(AdRequest adRequest);

    void onRequestDelayed(AdResult adResult, AdRequest adRequest, long delay);

    void onRequestExpired(AdRequest adRequest);

    void onRequestFailed(AdRequest adRequest);

    void onRequestFilled(AdResult adResult, AdRequest adRequest);

    void onRequestRetried(AdRequest adRequest);

    void onRequestStarted(AdRequest adRequest);

    void onRequestSucceeded(AdResult adResult, AdRequest adRequest);

    void onRequestTimedOut(AdRequest adRequest, long timeout);
}
