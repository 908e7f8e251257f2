// Stand-in for the Vungle SDK's InitCallback.
package com.vungle.warren;

/**
 * Receives the outcome of Vungle.init.
 */
public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
