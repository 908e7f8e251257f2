// Stand-in for the MoPub SDK's SdkInitializationListener.
package com.mopub.common;

/**
 * Told when MoPub.initializeSdk has finished.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
