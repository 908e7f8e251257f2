package com.selrotor.booster;

/**
 * Answers whether a package is still on the locked list, for a lock page that is being refreshed.
 */
public class LockedAppChecker {

    private static final LockedAppChecker INSTANCE = new LockedAppChecker();

    public static LockedAppChecker getInstance() {
        return INSTANCE;
    }

    public boolean check(String packageName) {
        return LockSettings.isAppLocked(packageName);
    }
}
