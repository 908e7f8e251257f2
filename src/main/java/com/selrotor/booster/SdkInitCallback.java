package com.selrotor.booster;

/**
 * Result of BoosterSdk.init.
 */
public interface SdkInitCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
