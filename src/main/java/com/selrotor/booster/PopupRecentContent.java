package com.selrotor.booster;

/**
 * The smart dock's popup of the apps the user is likely to open now, offered as a popup content.
 */
public class PopupRecentContent extends SmartDockExternalContent implements ContentPresenter {

    @Override
    public void checkValidity(final PresenterCallback callback) {
        checkValidity(new ValidityCallback() {
            @Override
            public void onResult(boolean isValid) {
                callback.onResult(isValid);
            }
        });
    }

    @Override
    public void onUserPresent() {
        actForUserPresent();
    }
}
