package com.tormerio.device.clean.junk.cache.app.sys;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.common.HSAppInfo;

/**
 * The cache of one installed app as the junk scan measured it: the package, its label, the bytes
 * in its cache folder and where that folder is. The parcel layout is the superclass fields, then
 * cachePath.
 */
public class HSAppSysCache extends HSAppInfo implements Parcelable {
    private final String cachePath;

    public HSAppSysCache(String packageName, String appName, long cacheSize, String cachePath) {
        super(packageName, cacheSize, appName);
        this.cachePath = cachePath;
    }

    protected HSAppSysCache(Parcel in) {
        super(in);
        cachePath = in.readString();
    }

    public String getCachePath() {
        return cachePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cachePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HSAppSysCache> CREATOR = new Parcelable.Creator<HSAppSysCache>() {
        @Override
        public HSAppSysCache createFromParcel(Parcel in) {
            return new HSAppSysCache(in);
        }

        @Override
        public HSAppSysCache[] newArray(int size) {
            return new HSAppSysCache[size];
        }
    };
}
