/*
 * Carries a deferred action, stored as a number, and performs it when launchTarget is called: 1
 * opens HomeActivity, 2 starts the launcher activity of targetPackage, and 3 opens
 * SmartDockSettingsActivity. The action number and the package name travel through a Parcel, so
 * they survive being handed between components before the launch happens.
 */
package com.bridazo.test.module.smartdock.notification;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;
import com.selrotor.booster.AppContextHolder;
import com.selrotor.booster.HomeActivity;
import com.selrotor.booster.SmartDockSettingsActivity;

public class SmartDockUserPresentDynamicContent implements IUserPresentDynamicContent {
    private int actionType;
    private String targetPackage;

    /**
     * Uses an empty package name, which matters only for action 2.
     */
    public SmartDockUserPresentDynamicContent(int actionType) {
        this(actionType, "");
    }

    public SmartDockUserPresentDynamicContent(int actionType, String targetPackage) {
        this.actionType = actionType;
        this.targetPackage = targetPackage;
    }

    private SmartDockUserPresentDynamicContent(Parcel parcel) {
        actionType = parcel.readInt();
        targetPackage = parcel.readString();
    }

    @Override
    public String getTag() {
        return "SmartDockUserPresentDynamicContent";
    }

    @Override
    public void launchTarget() {
        final Intent intent;
        switch (actionType) {
            case 1:
                // Open the home screen
                intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
                break;
            case 2:
                // Launch the target app
                intent = AppContextHolder.getContext().getPackageManager().getLaunchIntentForPackage(targetPackage);
                break;
            case 3:
                // Open the smart dock settings
                intent = new Intent(AppContextHolder.getContext(), SmartDockSettingsActivity.class);
                break;
            // Any other number, including 0, leaves intent null, so launchTarget does nothing.
            default:
                intent = null;
        }
        if (intent != null) {
            // NEW_TASK is needed because the start goes through the application context rather
            // than an Activity. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
            // target at the top of its task instead of stacking a copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppContextHolder.getContext().startActivity(intent);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the order the Parcel constructor reads them.
        parcel.writeInt(actionType);
        parcel.writeString(targetPackage);
    }

    public static final Parcelable.Creator<SmartDockUserPresentDynamicContent> CREATOR = new Parcelable.Creator<SmartDockUserPresentDynamicContent>() {
        @Override
        public SmartDockUserPresentDynamicContent createFromParcel(Parcel in) {
            return new SmartDockUserPresentDynamicContent(in);
        }

        @Override
        public SmartDockUserPresentDynamicContent[] newArray(int size) {
            return new SmartDockUserPresentDynamicContent[size];
        }
    };
}
