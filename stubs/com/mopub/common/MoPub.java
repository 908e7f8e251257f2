// Stand-in for the MoPub SDK's MoPub class: SDK init and the consent manager. Init finishes at once,
// without a network.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

/**
 * SDK-wide MoPub state; the init callback arrives on the main thread.
 */
public class MoPub {
    private static volatile boolean sdkInitialized;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
            final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkInitialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * Null until the SDK is initialized, as in the SDK.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sdkInitialized ? personalInfoManager : null;
    }

    public static boolean canCollectPersonalInformation() {
        return personalInfoManager.canCollectPersonalInformation();
    }
}
