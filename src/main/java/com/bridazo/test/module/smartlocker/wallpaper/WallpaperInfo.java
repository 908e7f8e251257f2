package com.bridazo.test.module.smartlocker.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One wallpaper: where its image and thumbnail are, whether it is a hot (popular) one and how
 * popular, how many of the ads that unlock it were watched, and whether its image is saved in the
 * wallpaper cache under its id. Two infos with the same id are the same wallpaper.
 */
public class WallpaperInfo implements Parcelable {
    public String id;
    public String imageUrl;
    public String thumbnailUrl;
    public boolean isHot;
    public int popularity;
    public boolean isUnlocked;
    public int watchedAdsCount;
    public boolean isCached;

    public WallpaperInfo() {
    }

    protected WallpaperInfo(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        thumbnailUrl = in.readString();
        isHot = in.readByte() != 0;
        popularity = in.readInt();
        isUnlocked = in.readByte() != 0;
        watchedAdsCount = in.readInt();
        isCached = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
        dest.writeByte((byte) (isHot ? 1 : 0));
        dest.writeInt(popularity);
        dest.writeByte((byte) (isUnlocked ? 1 : 0));
        dest.writeInt(watchedAdsCount);
        dest.writeByte((byte) (isCached ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WallpaperInfo> CREATOR = new Creator<WallpaperInfo>() {
        @Override
        public WallpaperInfo createFromParcel(Parcel in) {
            return new WallpaperInfo(in);
        }

        @Override
        public WallpaperInfo[] newArray(int size) {
            return new WallpaperInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof WallpaperInfo && TextUtils.equals(id, ((WallpaperInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
