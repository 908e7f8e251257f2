// Stand-in for ByteDance's downloader (com.ss.android.socialbase.downloader): its base download
// failure, kept under the obfuscated name (d.a) that the first-commit download classes use.
package com.ss.android.socialbase.downloader.d;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download failure with the downloader's error code; it can cross processes in a Parcel.
 */
public class a extends Exception implements Parcelable {
    private final int errorCode;

    public a(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public a(int errorCode, Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.errorCode = errorCode;
    }

    protected a(Parcel in) {
        this(in.readInt(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Only the code and message travel; the cause stays behind. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(getMessage());
    }

    public static final Parcelable.Creator<a> CREATOR = new Parcelable.Creator<a>() {
        @Override
        public a createFromParcel(Parcel in) {
            return new a(in);
        }

        @Override
        public a[] newArray(int size) {
            return new a[size];
        }
    };
}
