package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app as the device scans see it: package, label, size and the roles that keep it
 * from being stopped (launcher, input method, alarm clock, music player, recently used). The role
 * flags are filled in by AppInfoProvider when it lists the apps.
 */
public class HSAppInfo implements Parcelable {
    private final String packageName;
    private String appName;
    private long size;

    boolean launcherApp;
    boolean launchable;
    boolean recentApp;
    boolean inputApp;
    boolean alarmApp;
    boolean musicPlayer;

    public HSAppInfo(String packageName) {
        this.packageName = packageName;
    }

    public HSAppInfo(String packageName, long size, String appName) {
        this.packageName = packageName;
        this.size = size;
        this.appName = appName;
    }

    /**
     * Reads what writeToParcel wrote, in the same order; subclasses read their own fields after.
     */
    protected HSAppInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        size = in.readLong();
        launcherApp = in.readByte() != 0;
        launchable = in.readByte() != 0;
        recentApp = in.readByte() != 0;
        inputApp = in.readByte() != 0;
        alarmApp = in.readByte() != 0;
        musicPlayer = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeLong(size);
        dest.writeByte((byte) (launcherApp ? 1 : 0));
        dest.writeByte((byte) (launchable ? 1 : 0));
        dest.writeByte((byte) (recentApp ? 1 : 0));
        dest.writeByte((byte) (inputApp ? 1 : 0));
        dest.writeByte((byte) (alarmApp ? 1 : 0));
        dest.writeByte((byte) (musicPlayer ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HSAppInfo> CREATOR = new Parcelable.Creator<HSAppInfo>() {
        @Override
        public HSAppInfo createFromParcel(Parcel in) {
            return new HSAppInfo(in);
        }

        @Override
        public HSAppInfo[] newArray(int size) {
            return new HSAppInfo[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Bytes of the app's code and data, when the scan measured them; 0 otherwise.
     */
    public long getSize() {
        return size;
    }

    public boolean isLauncherApp() {
        return launcherApp;
    }

    /**
     * Has an entry in the launcher.
     */
    public boolean isLaunchable() {
        return launchable;
    }

    public boolean isRecentApp() {
        return recentApp;
    }

    public boolean isInputApp() {
        return inputApp;
    }

    public boolean isAlarmApp() {
        return alarmApp;
    }

    public boolean isMusicPlayer() {
        return musicPlayer;
    }
}
