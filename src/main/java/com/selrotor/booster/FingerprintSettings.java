package com.selrotor.booster;

/**
 * Whether the lock pages offer the fingerprint: the user turned it on and the device has an
 * enrolled finger.
 */
public class FingerprintSettings {

    public static boolean isEnabled() {
        return LockSettings.isFingerprintEnabled() && FingerprintAuthManager.getInstance().isAvailable();
    }
}
