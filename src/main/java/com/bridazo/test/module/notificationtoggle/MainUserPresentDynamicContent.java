/*
 * A parcelable deferred action that opens HomeActivity when show() is called, optionally with
 * extras naming a function to jump to. Only the function name survives parceling: writeToParcel
 * writes it and the Parcel constructor reads it back.
 */
package com.bridazo.test.module.notificationtoggle;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;
import com.selrotor.booster.HomeActivity;
import com.selrotor.booster.AppContext2;

public class MainUserPresentDynamicContent implements IUserPresentDynamicContent {

    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the same order
     * that writeToParcel writes them.
     */
    public static final Parcelable.Creator<MainUserPresentDynamicContent> CREATOR = new Parcelable.Creator<MainUserPresentDynamicContent>() {
        @Override
        public MainUserPresentDynamicContent createFromParcel(Parcel in) {
            return new MainUserPresentDynamicContent(in);
        }

        @Override
        public MainUserPresentDynamicContent[] newArray(int size) {
            return new MainUserPresentDynamicContent[size];
        }
    };

    private String functionName;

    public MainUserPresentDynamicContent(String functionName) {
        this.functionName = functionName;
    }

    public MainUserPresentDynamicContent(Parcel in) {
        functionName = in.readString();
    }

    @Override
    public void show() {
        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
        // NEW_TASK is required because the start comes from the application context, not from an
        // Activity; CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and removes anything
        // above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null or empty function name opens the home screen without the jump and origin extras.
        if (!TextUtils.isEmpty(functionName)) {
            intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", functionName);
            intent.putExtra("EXTRA_ORIGIN_NAME", "Toggle");
        }
        AppContext2.getContext().startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(functionName);
    }

    @Override
    public String getName() {
        return "MainUserPresentDynamicContent";
    }
}
