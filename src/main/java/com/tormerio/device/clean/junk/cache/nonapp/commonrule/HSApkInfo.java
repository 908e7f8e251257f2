package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrotor.booster.AppContextHolder;

import java.io.File;

/**
 * What an APK file found by the junk scan contains: the package and its version, read from the
 * archive.
 */
public class HSApkInfo implements Parcelable {
    private final String path;
    private String packageName;
    private String versionName;
    private int versionCode;

    public HSApkInfo(File apkFile) {
        path = apkFile.getAbsolutePath();
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
        if (archive != null) {
            packageName = archive.packageName;
            versionName = archive.versionName;
            versionCode = archive.versionCode;
        }
    }

    private HSApkInfo(Parcel in) {
        path = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HSApkInfo> CREATOR = new Parcelable.Creator<HSApkInfo>() {
        @Override
        public HSApkInfo createFromParcel(Parcel in) {
            return new HSApkInfo(in);
        }

        @Override
        public HSApkInfo[] newArray(int size) {
            return new HSApkInfo[size];
        }
    };
}
