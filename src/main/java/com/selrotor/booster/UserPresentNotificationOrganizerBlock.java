/*
 * Content for the user-present placement that shows a NotificationOrganizerAlertView from
 * actForUserPresent. checkValidity passes on the result of isContentValid, which returns false, so
 * every validity check reports false.
 */
package com.selrotor.booster;

import com.bridazo.test.module.notificationcenter.recommendrule.view.NotificationOrganizerAlertView;

public class UserPresentNotificationOrganizerBlock implements UserPresentPlacementContent {

    @Override
    public void actForUserPresent() {
        NotificationOrganizerAlertView alertView = new NotificationOrganizerAlertView(AppContext2.getContext());
        alertView.show();
    }

    @Override
    public void checkValidity(ValidityCallback callback) {
        final boolean isValid = isContentValid();
        callback.onResult(isValid);
    }

    @Override
    public String getContentKey() {
        return "UserPresentNotificationOrganizerBlock";
    }

    private boolean isContentValid() {
        return false;
    }
}
