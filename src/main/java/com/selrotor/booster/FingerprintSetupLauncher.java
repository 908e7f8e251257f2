package com.selrotor.booster;

/**
 * Starts fingerprint listening for the overlay lock page when the page could not start it itself
 * (no accessibility service to keep it in front): the lock processor hands the request to the
 * page it is showing.
 */
public class FingerprintSetupLauncher {

    public static void launch() {
        LockProcessor.getInstance().pauseLockView();
    }
}
