/*
 * Adds a memory size to the running-app record of one package and reports it through getSize. When
 * parcelled, the size is appended after the superclass fields.
 */
package com.tormerio.device.clean.memory;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.common.HSAppRunningInfo;

public class HSAppMemory extends HSAppRunningInfo implements Parcelable {

    public HSAppMemory(String packageName) {
        super(packageName);
    }

    /**
     * -1 marks a size not yet set, and getSize returns -1 until setMemorySize is called.
     */
    private long memorySize = -1L;

    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    @Override
    public long getSize() {
        return memorySize;
    }

    /****************************************************************  Parcelable *****************************************************/

    public HSAppMemory(Parcel parcel) {
        // The superclass reads its own fields first, then memorySize is read. This matches
        // writeToParcel, which writes the superclass fields before the long.
        super(parcel);
        memorySize = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(memorySize);
    }

    public static final Parcelable.Creator<HSAppMemory> CREATOR = new Parcelable.Creator<HSAppMemory>() {
        @Override
        public HSAppMemory createFromParcel(Parcel in) {
            return new HSAppMemory(in);
        }

        @Override
        public HSAppMemory[] newArray(int size) {
            return new HSAppMemory[size];
        }
    };
}
