/*
 * A parcelable deferred action that, when shown, opens GuideDialogActivity with no transition
 * animation. It holds no state, so writeToParcel writes nothing and CREATOR just makes a fresh
 * instance without reading the parcel.
 */
package com.bridazo.test.module.notificationtoggle;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;
import com.selrotor.booster.GuideDialogActivity;
import com.selrotor.booster.AppContext2;

public class NotificationToggleCloseAlertDynamicContent implements IUserPresentDynamicContent {
    public static final Parcelable.Creator<NotificationToggleCloseAlertDynamicContent> CREATOR = new Parcelable.Creator<NotificationToggleCloseAlertDynamicContent>() {
        @Override
        public NotificationToggleCloseAlertDynamicContent createFromParcel(Parcel in) {
            return new NotificationToggleCloseAlertDynamicContent();
        }

        @Override
        public NotificationToggleCloseAlertDynamicContent[] newArray(int size) {
            return new NotificationToggleCloseAlertDynamicContent[size];
        }
    };

    @Override
    public void show() {
        Intent intent = new Intent(AppContext2.getContext(), GuideDialogActivity.class);
        // NEW_TASK is needed when starting from the application context; CLEAR_TOP and SINGLE_TOP
        // bring back an existing GuideDialogActivity rather than adding another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppContext2.getContext().startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * A fixed identifier that doesn't depend on any instance data.
     */
    @Override
    public String getName() {
        return "NotificationToggleCloseAlertDynamicContent";
    }
}
