package com.selrotor.booster;

import com.bridazo.test.module.notificationcenter.recommendrule.view.NotificationOrganizerAlertView;

/**
 * The organizer's popup: an alert over the screen recommending the notification organizer to
 * block junk notifications, offered while it has no notification access. Its key is the
 * organizer's rule label, so that rule decides when it may show.
 */
public class PopupBlockContent implements ContentPresenter {

    @Override
    public String getContentKey() {
        return "NotificationCenter";
    }

    @Override
    public void checkValidity(PresenterCallback callback) {
        callback.onResult(!NotificationListenerChecker.isNotificationListenerEnabled(AppContext2.getContext()));
    }

    @Override
    public void onUserPresent() {
        new NotificationOrganizerAlertView(AppContext2.getContext()).show();
    }
}
