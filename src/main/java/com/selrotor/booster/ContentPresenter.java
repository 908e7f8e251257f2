package com.selrotor.booster;

/**
 * A content that presents itself: it tells whether it has something to show and then shows it,
 * as a notification, an alert or a banner of its choice.
 */
public interface ContentPresenter {

    /** Hears whether the content has something to show. */
    interface PresenterCallback {
        void onResult(boolean isValid);
    }

    String getContentKey();

    default void checkValidity(PresenterCallback callback) {
        callback.onResult(false);
    }

    default void onUserPresent() {
    }
}
