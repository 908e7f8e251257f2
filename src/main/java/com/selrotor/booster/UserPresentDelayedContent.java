package com.selrotor.booster;

/**
 * A reminder the delayed placement may show a while after the user unlocks the device, once the
 * immediate reminders had their turn.
 */
public interface UserPresentDelayedContent {

    /** Hears whether the content has something to show. */
    interface DelayedValidityCallback {
        void onResult(boolean isValid);
    }

    default String getContentKey() {
        return getContentName();
    }

    default String getContentName() {
        return getClass().getSimpleName();
    }

    void checkValidity(DelayedValidityCallback callback);

    /** Shows the content; called only after it answered valid. */
    void onUserPresent();
}
