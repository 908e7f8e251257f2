/*
 * Describes a file by its path, display name and modification time, so it can travel in a Parcel
 * and be sorted newest first. The parent path is derived once at construction. Equality uses path
 * and name, hashing uses path alone, and ordering uses only the modification time.
 */
package com.bridazo.test.module.safebox;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class FileInfo implements Parcelable, Comparable {

    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public final String path;

    public final String name;
    public final String parentPath;

    private long lastModified;

    public FileInfo(final String path, final String name, final long lastModified) {
        this.path = path;
        this.name = name;
        this.lastModified = lastModified;
        // A null or empty path gives a null parentPath. Otherwise File.getParent is used:
        // /a/b/c.jpg gives /a/b, and a bare name without a separator gives null.
        this.parentPath = TextUtils.isEmpty(path) ? null : new File(path).getParent();
    }

    /**
     * Fields are read in the order writeToParcel writes them: path, name, lastModified, then
     * parentPath. Changing one order without the other mixes up the fields.
     */
    private FileInfo(final Parcel in) {
        path = in.readString();
        name = in.readString();
        lastModified = in.readLong();
        parentPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(path);
        out.writeString(name);
        out.writeLong(lastModified);
        out.writeString(parentPath);
    }

    @Override
    public int hashCode() {
        // Hashing on path alone stays consistent with equals, because equal objects always have
        // equal paths.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {

            final FileInfo info = (FileInfo) obj;
            return TextUtils.equals(path, info.path) && TextUtils.equals(name, info.name);
        }
    }

    /**
     * Sorts newest first. With this file at 100 and the other at 200, the result is 1, so this
     * file goes after the newer one.
     */
    public int compareByLastModified(FileInfo fileInfo) {
        if (lastModified < fileInfo.lastModified) {
            return 1;
        } else if (lastModified == fileInfo.lastModified) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int compareTo(Object another) {
        // An argument that is not a FileInfo throws ClassCastException.
        FileInfo fileInfo = (FileInfo) another;
        return compareByLastModified(fileInfo);
    }
}
