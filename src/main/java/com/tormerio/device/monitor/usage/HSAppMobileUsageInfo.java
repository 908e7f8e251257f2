/*
 * Parcelable record of one app's mobile data use: package name, display name, mobile bytes, usage
 * time and a stolen flag. Objects are built from a package or process name, filled through
 * setters, and sent across processes through writeToParcel and CREATOR, which must keep the field
 * order the Parcel constructor reads. The display name is resolved lazily from PackageManager on
 * first read and then cached in the field.
 */
package com.tormerio.device.monitor.usage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrotor.booster.AppContextHolder;

/**
 * Parcelable holder of an app's mobile usage information.
 */
public class HSAppMobileUsageInfo implements Parcelable {
    private String  packageName;
    private String  appName = "";
    private long    mobileBytes = 0l;
    private long    usageTime = 0l;
    private boolean stolen = false;

    public HSAppMobileUsageInfo(String pkg) {
        this.packageName = pkg;

        // Strip a process suffix such as "pkg:remote"
        int index = pkg.indexOf(":");
        // pkg must not be null. index > 0 leaves a name that starts with a colon whole, so
        // "com.example:remote" becomes "com.example" while ":remote" stays as it is.
        if (index > 0) {
            this.packageName = pkg.substring(0, index);
        }
    }

    public HSAppMobileUsageInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        mobileBytes = in.readLong();
        usageTime = in.readLong();
        // Fields are read in exactly the order writeToParcel writes them, and the boolean travels
        // as an int, 1 for true.
        stolen = in.readInt() == 1 ? true : false;
    }

    /**
     * Gets the value of stolen
     * @return stolen
     */
    public boolean getStolen() {
        return stolen;
    }

    /**
     * Gets the value of packageName
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Gets the value of appName, resolving it from the package label when empty
     * @return appName
     */
    public String getAppName() {
        // The result, even the package-name fallback, is stored, so later calls skip
        // PackageManager unless the stored value came back empty.
        if (TextUtils.isEmpty(appName))
            appName = getAppLabel(packageName);

        return appName;
    }

    /**
     * Mobile bytes the app spent in the queried time.
     */
    public long getMobileBytes() {
        return mobileBytes;
    }

    public void setMobileBytes(long mobileBytes) {
        this.mobileBytes = mobileBytes;
    }

    /**
     * True for the entry of the mobile data no installed app can be named for; it has no package.
     */
    public boolean isOthers() {
        return TextUtils.isEmpty(packageName);
    }

    /**
     * Gets the value of usageTime
     * @return usageTime
     */
    public long getUsageTime() {
        return usageTime;
    }

    /**
     * Sets the value of usageTime
     * @param usageTime the value to set
     */
    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    /**
     * Sets the value of stolen
     * @param stolen the value to set
     */
    public void setStolen(boolean stolen) {
        this.stolen = stolen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Implement the writeToParcel method which writes member variables into the Parcel
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the wire format; a new field has to be written and read at the same
        // position here and in the Parcel constructor.
        out.writeString(packageName);
        out.writeString(appName);
        out.writeLong(mobileBytes);
        out.writeLong(usageTime);
        out.writeInt(stolen ? 1 : 0);
    }

    /**
     * CREATOR is a static field and the name has to be correct
     */
    public static final Creator<HSAppMobileUsageInfo> CREATOR = new Creator<HSAppMobileUsageInfo>() {
        public HSAppMobileUsageInfo createFromParcel(Parcel in) {
            return readInfo(in);
        }

        public HSAppMobileUsageInfo[] newArray(int size) {
            return newInfoArray(size);
        }

        public HSAppMobileUsageInfo readInfo(Parcel in) {
            return new HSAppMobileUsageInfo(in);
        }

        public HSAppMobileUsageInfo[] newInfoArray(int size) {
            return new HSAppMobileUsageInfo[size];
        }
    };

    /**
     * Get the application label by packageName.
     * @param pkg package name
     * @return appLabel, or pkg if it cannot be resolved
     */
    private String getAppLabel(String pkg) {
        String label = pkg;

        try {
            // Any failure, such as a package that is not installed, makes the method return the
            // package name instead of throwing; a resolved label is trimmed of surrounding
            // whitespace.
            ApplicationInfo app = AppContextHolder.getInstance().getContext().getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            label = AppContextHolder.getInstance().getContext().getPackageManager().getApplicationLabel(app).toString().trim();
        } catch (Exception ex) {
            label = pkg;
        }

        return label;
    }
}
