/*
 * Describes an app's junk cache: the package, name and size kept by HSAppInfo, plus the cache
 * path, a cache type label and an installed flag. It can be passed between components as a
 * Parcelable. writeToParcel writes the parent's fields first and then its own three, and the
 * Parcel constructor reads them back in the same order, so the two must change together.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.common.HSAppInfo;

public class HSAppJunkCache extends HSAppInfo implements Parcelable {
    private String cachePath;
    private String cacheType;
    /**
     * The main constructor does not set this, so it starts false until setInstalled is called.
     */
    private boolean installed;

    public HSAppJunkCache(String packageName, String appName,
                          long cacheSize, String cachePath, String cacheType) {
        // HSAppInfo takes the size before the app name, unlike this constructor's parameter order.
        super(packageName, cacheSize, appName);
        this.cachePath = cachePath;
        this.cacheType = cacheType;
    }

    public String getCacheType() {
        return cacheType;
    }

    public String getCachePath() {
        return cachePath;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.cachePath);
        out.writeString(this.cacheType);
        // The boolean is written as one byte, 1 or 0, and any non-zero byte is read back as true.
        out.writeByte((byte) (installed ? 1 : 0));
    }

    /**
     * Creator the platform uses to rebuild instances; each override delegates to a helper that
     * calls the Parcel constructor or sizes a typed array.
     */
    public static final Parcelable.Creator<HSAppJunkCache> CREATOR = new Parcelable.Creator() {
        public HSAppJunkCache parcelToCache(Parcel source) {
            return new HSAppJunkCache(source);
        }

        public HSAppJunkCache[] allocateArray(int parcelSize) {
            return new HSAppJunkCache[parcelSize];
        }

        @Override
        public HSAppJunkCache createFromParcel(Parcel source) {
            return parcelToCache(source);
        }

        @Override
        public Object[] newArray(int size) {
            return allocateArray(size);
        }
    };

    public HSAppJunkCache(Parcel in) {
        super(in);
        this.cachePath = in.readString();
        this.cacheType = in.readString();
        this.installed = in.readByte() != 0;
    }
}
