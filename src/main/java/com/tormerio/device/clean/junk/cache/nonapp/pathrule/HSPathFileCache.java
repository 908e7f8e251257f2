/*
 * Carries one file's size, path and file name as a value object that can be sent through a Parcel.
 * The public constructor sets all three fields. The Parcel constructor and writeToParcel must keep
 * the same order, a long followed by two strings, so that a copy reads back exactly what was
 * written.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule;

import android.os.Parcel;
import android.os.Parcelable;

public class HSPathFileCache implements Parcelable {


    public HSPathFileCache(long size, String filepath, String fileName) {
        this.size = size;
        this.path = filepath;
        this.fileName = fileName;
    }

    /**
     * Reads in the order writeToParcel writes: size, then path, then fileName. Swapping the two
     * string reads on either side would put the path into fileName.
     */
    public HSPathFileCache(Parcel parcel) {
        size = parcel.readLong();
        path = parcel.readString();
        fileName = parcel.readString();
    }

    private long size = 0;
    private String path;
    private String fileName;

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }



    /****************************************************************  Parcelable *****************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeString(fileName);
    }

    public static final Parcelable.Creator<HSPathFileCache> CREATOR = new Parcelable.Creator<HSPathFileCache>() {
        @Override
        public HSPathFileCache createFromParcel(Parcel in) {
            return new HSPathFileCache(in);
        }

        @Override
        public HSPathFileCache[] newArray(int size) {
            return new HSPathFileCache[size];
        }
    };

}
