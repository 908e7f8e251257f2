/*
 * Receives lifecycle events for an ad, from preparation through showing, clicks, dismissal and
 * destruction.
 */
package com.selrotor.booster;

public interface AdLifecycleListener {
    void onClicked(AdResult adResult);

    void onCompleted();

    void onDestroyed();

    void onDismissed();

    void onPrepared();

    void onResumed();

    void onShown(AdResult adResult);
}
