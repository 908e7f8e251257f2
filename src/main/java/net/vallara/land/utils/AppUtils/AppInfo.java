/*
 * Carries basic facts about one app between processes as a Parcelable. The String constructor
 * keeps only the package name and leaves every other field at its default. hashCode depends on the
 * package name alone.
 */
package net.vallara.land.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

public class AppInfo implements Parcelable {

    protected String packageName = "";
    protected String label = "";
    protected long timestamp = 0;
    protected String appVersion = "";
    protected String path = "";
    protected boolean isSystem = false;

    protected boolean isEnabled = false;
    protected boolean isDebuggable = false;
    protected boolean isInstalled = false;

    @Keep
    public AppInfo(String stringRepresentation) {
        // Keeps the text before the first colon: "a:b:c" gives "a", and a string with no colon is
        // kept whole.
        packageName = stringRepresentation.split(":")[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The fields are written in a fixed order that the Parcel constructor must read back
        // exactly; booleans are sent as the ints 1 or 0.
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeLong(timestamp);
        dest.writeString(appVersion);
        dest.writeString(path);
        dest.writeInt(isSystem ? 1 : 0);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(isDebuggable ? 1 : 0);
        dest.writeInt(isInstalled ? 1 : 0);
    }

    public static final Parcelable.Creator<AppInfo> CREATOR
            = new Parcelable.Creator<AppInfo>() {
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public AppInfo(Parcel in) {

        packageName = in.readString();
        label = in.readString();
        timestamp = in.readLong();
        appVersion = in.readString();
        path = in.readString();
        // Any value other than 1 is read as false.
        isSystem = in.readInt() == 1;

        isEnabled = in.readInt() == 1;
        isDebuggable = in.readInt() == 1;
        isInstalled = in.readInt() == 1;
    }

    public AppInfo() {

    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
