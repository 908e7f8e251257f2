package com.tormerio.device.common;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A running app: besides the app facts, the components (mostly services) it has running.
 */
public class HSAppRunningInfo extends HSAppInfo {
    public List<ComponentName> componentNames = new ArrayList<>();

    public HSAppRunningInfo(String packageName) {
        super(packageName);
    }

    protected HSAppRunningInfo(Parcel in) {
        super(in);
        in.readTypedList(componentNames, ComponentName.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(componentNames);
    }

    public static final Parcelable.Creator<HSAppRunningInfo> CREATOR = new Parcelable.Creator<HSAppRunningInfo>() {
        @Override
        public HSAppRunningInfo createFromParcel(Parcel in) {
            return new HSAppRunningInfo(in);
        }

        @Override
        public HSAppRunningInfo[] newArray(int size) {
            return new HSAppRunningInfo[size];
        }
    };
}
