/*
 * Carries one app's memory record together with a byte size, so the pair can travel through an
 * Android Parcel. writeToParcel writes the memory record first and the size second. The Parcel
 * constructor reads them back in that same order, so the two methods must stay in step.
 */
package com.bridazo.test.module.wifi.wifiboost.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.clean.memory.HSAppMemory;

public class WifiBoostItemData implements Parcelable {

    private HSAppMemory memory;
    private long sizeBytes;

    public WifiBoostItemData(HSAppMemory memory, long sizeBytes) {
        this.memory = memory;
        this.sizeBytes = sizeBytes;
    }

    public HSAppMemory getMemory() {
        return memory;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public static final Creator<WifiBoostItemData> CREATOR = new
            Creator<WifiBoostItemData>() {

                @Override
                public WifiBoostItemData createFromParcel(Parcel parcel) {
                    return new WifiBoostItemData(parcel);
                }

                @Override
                public WifiBoostItemData[] newArray(int i) {
                    return new WifiBoostItemData[i];
                }

            };

    /**
     * Reads in the same order writeToParcel wrote. The memory record must read back exactly what
     * it wrote, or the long is taken from the wrong place.
     */
    public WifiBoostItemData(Parcel parcel) {
        memory = new HSAppMemory(parcel);
        sizeBytes = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        memory.writeToParcel(parcel, i);
        parcel.writeLong(sizeBytes);
    }
}
