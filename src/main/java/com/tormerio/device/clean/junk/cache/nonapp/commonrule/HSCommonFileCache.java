/*
 * Records a file found on storage as a cleanup candidate: its path, name, lower-cased extension,
 * size and modification time, all taken from the File at construction. For files ending in apk,
 * loadApkInfo can add an HSApkInfo built from the same path. The object is Parcelable, and both
 * writeToParcel and the Parcel constructor include the apk details only when the extension is apk,
 * which keeps the write and read sequences aligned.
 */
package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class HSCommonFileCache implements Parcelable {
    private String filePath;// file path
    private String fileName;// file name
    private String extension;
    private long fileSize;// file length in bytes
    private long lastModified;
    /**
     * Stays null until loadApkInfo runs on an apk file.
     */
    private HSApkInfo apkInfo;

    /**
     * Call loadApkInfo() to load the apk details of an apk file.
     */
    public HSCommonFileCache(File cachePath) {
        this.filePath = cachePath.getPath();
        this.fileName = cachePath.getName();
        // Takes the text after the last dot and lower-cases it: Photo.JPG gives jpg and
        // archive.tar.gz gives gz. A name with no dot gives the whole name, since lastIndexOf
        // returns -1 and the start index becomes 0.
        this.extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        this.fileSize = cachePath.length();
        this.lastModified = cachePath.lastModified();
    }


    public HSApkInfo getApkInfo() {
        return apkInfo;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.filePath);
        out.writeString(this.fileName);
        out.writeString(this.extension);
        out.writeLong(this.fileSize);
        // lastModified has no getter but is still carried across the parcel.
        out.writeLong(this.lastModified);
        // The apk details are written only for apk files, matching the same check in the Parcel
        // constructor.
        if (hasExtension("apk")) {
            out.writeParcelable(this.apkInfo, flags);
        }
    }


    /**
     * Load apk info or do nothing
     */
    public HSCommonFileCache loadApkInfo() {
        if (hasExtension("apk")) {
            this.apkInfo = new HSApkInfo(new File(filePath));
        }
        // Returns this so a caller can chain it right after the constructor.
        return this;
    }

    public boolean hasExtension(String extensionName) {
        // Both sides are lower-cased, so hasExtension("APK") matches a stored apk extension.
        return TextUtils.equals(extensionName.toLowerCase(), this.extension.toLowerCase());
    }

    public static final Creator<HSCommonFileCache> CREATOR = new Creator() {
        @Override
        public HSCommonFileCache createFromParcel(Parcel source) {
            return parcelToCache(source);
        }

        public HSCommonFileCache parcelToCache(Parcel source) {
            return new HSCommonFileCache(source);
        }

        @Override
        public Object[] newArray(int size) {
            return allocateArray(size);
        }

        public HSCommonFileCache[] allocateArray(int parcelSize) {
            return new HSCommonFileCache[parcelSize];
        }

    };

    public HSCommonFileCache(Parcel in) {
        this.filePath = in.readString();
        this.fileName = in.readString();
        this.extension = in.readString();
        this.fileSize = in.readLong();
        this.lastModified = in.readLong();
        // The extension is read before this check, so it decides whether an apk record follows,
        // just as it did when writing.
        if (hasExtension("apk")) {
            this.apkInfo = in.readParcelable(HSApkInfo.class.getClassLoader());
        }
    }
}
