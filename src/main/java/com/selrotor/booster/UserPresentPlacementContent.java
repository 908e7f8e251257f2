package com.selrotor.booster;

/**
 * A reminder the user-present placement may show when the user unlocks the device. It first tells
 * whether it has something to show now, then shows it.
 */
public interface UserPresentPlacementContent {

    /** Hears whether the content has something to show. */
    interface ValidityCallback {
        void onResult(boolean isValid);
    }

    /** The key the placement's priorities name the content by. */
    default String getContentKey() {
        return getName();
    }

    default String getName() {
        return getClass().getSimpleName();
    }

    void checkValidity(ValidityCallback callback);

    /** Shows the content; called only after it answered valid. */
    void actForUserPresent();
}
