package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which installed apps a scan lists. By default: apps the user installed, without this app
 * itself. withSystemApps() adds the system apps; withAllApps() lists every app, also those without a launcher entry.
 * A scan request carries it to SecurityService, which may run in another process.
 */
public class HSAppFilter implements Parcelable {
    boolean includeSystemApps;
    boolean includeUnlaunchable;

    public HSAppFilter() {
    }

    protected HSAppFilter(Parcel in) {
        includeSystemApps = in.readByte() != 0;
        includeUnlaunchable = in.readByte() != 0;
    }

    public HSAppFilter withSystemApps() {
        includeSystemApps = true;
        return this;
    }

    public HSAppFilter withAllApps() {
        includeSystemApps = true;
        includeUnlaunchable = true;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (includeSystemApps ? 1 : 0));
        dest.writeByte((byte) (includeUnlaunchable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HSAppFilter> CREATOR = new Parcelable.Creator<HSAppFilter>() {
        @Override
        public HSAppFilter createFromParcel(Parcel in) {
            return new HSAppFilter(in);
        }

        @Override
        public HSAppFilter[] newArray(int size) {
            return new HSAppFilter[size];
        }
    };
}
