package com.selrotor.booster;

/**
 * A feature that may act on a newly installed app, such as the security check of the install. The
 * item tells, for the package, whether it acted (showed something); the install placement stops at
 * the first item that did.
 */
public interface InstallationPlacementItem {

    /** Hears whether the item acted on the installed package. */
    interface ValueCallback {
        void onResult(boolean handled);
    }

    String getName();

    void getValueAsync(String packageName, ValueCallback callback);
}
