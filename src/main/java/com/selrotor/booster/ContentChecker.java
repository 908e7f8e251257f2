package com.selrotor.booster;

/**
 * A content the user-present placement checks before showing it, in the same turn as the
 * UserPresentPlacementContent ones.
 */
public interface ContentChecker {

    /** Hears whether the content has something to show. */
    interface CheckCallback {
        void onResult(boolean isValid);
    }

    String getContentKey();

    void checkValidity(CheckCallback callback);

    void actForUserPresent();
}
