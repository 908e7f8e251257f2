/*
 * Captures a snapshot of the antivirus engine from AVLEngine: the SDK, engine and virus database
 * versions, the network flag and the ability mode. It also holds the last update time kept in
 * inter-process preferences. The update-check constructor runs the plain one first, then adds
 * whether the engine or the virus database has an update, with the new version and size. The
 * snapshot travels between processes as a Parcelable, and needsUpdate folds the two update flags
 * into one answer.
 */
package com.tormerio.device.clean.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.avl.engine.AVLCheckUpdate;
import com.avl.engine.AVLEngine;
import com.selrotor.booster.AppContextHolder;
import com.selrotor.booster.InterProcessPreferences;
import com.selrotor.booster.PreferenceStore;

public class HSSecurityEngineInfo implements Parcelable {

    private String sdkVersion = "";
    private boolean networkEnabled = false;
    private long lastUpdatedTime = 0;
    private String engineVersion = "";
    private boolean engineNeedUpdate = false;
    private String newEngineVersion = "";
    private long newEngineSize = 0;
    private String virusLibVersion = "";
    private boolean virusNeedUpdate = false;
    private String newVirusLibVersion = "";
    private long newVirusLibSize = 0;
    /**
     * Package-private. toString shows 2 as AVT mode and any other value as standard.
     */
    int abilityMode;

    /**
     * Queries the engine when the object is built. The update time reads 0 when the preference key
     * was never stored.
     */
    public HSSecurityEngineInfo() {
        sdkVersion = AVLEngine.GetSDKVersion();
        engineVersion = AVLEngine.GetEngineVersion();
        virusLibVersion = AVLEngine.GetVirusDatabaseVersion();
        networkEnabled = AVLEngine.getNetworkEnabled();
        lastUpdatedTime = InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_CLEAN_PREFS").getLongInterProcess("KEY_SECURITY_UPDATED_TIME", 0L);
        try {
            abilityMode = AVLEngine.getAbilityMode();
        } catch (NoSuchMethodError e) {
            // If the linked engine library lacks getAbilityMode at runtime, the mode falls back to
            // 1, which toString shows as standard.
            abilityMode = 1;
        }
    }

    /**
     * A null update leaves every update field at its default: false, an empty string or 0.
     */
    public HSSecurityEngineInfo(AVLCheckUpdate update) {
        this();
        if (update != null) {
            // Only the value 1 counts as an update. The new size and version are copied only then
            // and otherwise stay empty and 0.
            engineNeedUpdate = (update.engineUpdate == 1);
            if (engineNeedUpdate) {
                newEngineSize = update.engineSize;
                newEngineVersion = update.engineVersion;
            }
            virusNeedUpdate = (update.virusLibUpdate == 1);
            if (virusNeedUpdate) {
                newVirusLibSize = update.virusLibSize;
                newVirusLibVersion = update.virusLibVersion;
            }
        }
    }

    public String getEngineVersion() {
        return this.engineVersion;
    }

    public boolean isEngineNeedUpdate() {
        return this.engineNeedUpdate;
    }

    public String getNewEngineVersion() {
        return this.newEngineVersion;
    }

    public String getVirusLibVersion() {
        return this.virusLibVersion;
    }

    public boolean isVirusNeedUpdate() {
        return this.virusNeedUpdate;
    }

    public long getNewVirusLibSize() {
        return this.newVirusLibSize;
    }

    public String getNewVirusLibVersion() {
        return this.newVirusLibVersion;
    }

    @Override
    final public String toString() {
        StringBuilder builder = new StringBuilder("\n\n");
        builder.append("************************* SDK Version:").append(sdkVersion).append("  **********************");

        builder.append("\nCurrent EngineVersion      ").append(engineVersion);
        builder.append("\nCurrent VirusLibVersion    ").append(virusLibVersion);
        builder.append("\nlastUpdatedTime            ").append(lastUpdatedTime);
        // abilityMode 2 prints as AVT. 1, the fallback, and every other value print as standard.
        builder.append("\nabilityMode                ").append(abilityMode == 2 ? "ABILITY_MODE_AVT" : "ABILITY_MODE_STANDARD");
        builder.append("\nnetworkEnabled             ").append(networkEnabled);
        builder.append("\n---------------------------------------------------");

        builder.append("\nEngine NeedUpdate          ").append(engineNeedUpdate);
        if (engineNeedUpdate) {
            builder.append("\nNew EngineVersion        ").append(newEngineVersion);
            builder.append("\nNew EngineFileSize       ").append(newEngineSize);
        }

        builder.append("\nvirusNeedUpdate            ").append(virusNeedUpdate);
        if (virusNeedUpdate) {
            builder.append("\nNew VirusLibVersion      ").append(newVirusLibVersion);
            builder.append("\nNew VirusLibFileSize     ").append(newVirusLibSize);
        }
        builder.append("\n**********************************************************************");
        return builder.toString();
    }

    /****************************************************************  Parcelable *****************************************************/

    public HSSecurityEngineInfo(Parcel parcel) {
        // Does not call the no-argument constructor, so the receiver keeps the sender's snapshot
        // without querying the engine or the preferences. Fields are read in writeToParcel's
        // order, which differs from declaration order. Each boolean arrives as a byte, where
        // nonzero means true.
        sdkVersion = parcel.readString();
        lastUpdatedTime = parcel.readLong();
        networkEnabled = parcel.readByte() != 0;
        abilityMode = parcel.readInt();

        engineVersion = parcel.readString();
        engineNeedUpdate = parcel.readByte() != 0;
        newEngineVersion = parcel.readString();
        newEngineSize = parcel.readLong();

        virusLibVersion = parcel.readString();
        virusNeedUpdate = parcel.readByte() != 0;
        newVirusLibVersion = parcel.readString();
        newVirusLibSize = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sdkVersion);
        dest.writeLong(lastUpdatedTime);
        dest.writeByte((byte)(networkEnabled ? 1 : 0));
        dest.writeInt(abilityMode);

        dest.writeString(engineVersion);
        dest.writeByte((byte)(engineNeedUpdate ? 1 : 0));
        dest.writeString(newEngineVersion);
        dest.writeLong(newEngineSize);

        dest.writeString(virusLibVersion);
        dest.writeByte((byte)(virusNeedUpdate ? 1 : 0));
        dest.writeString(newVirusLibVersion);
        dest.writeLong(newVirusLibSize);
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<HSSecurityEngineInfo> CREATOR = new Parcelable.Creator<HSSecurityEngineInfo>() {
        @Override
        public HSSecurityEngineInfo createFromParcel(Parcel in) {
            return new HSSecurityEngineInfo(in);
        }

        @Override
        public HSSecurityEngineInfo[] newArray(int size) {
            return new HSSecurityEngineInfo[size];
        }
    };



    /**
     * True when either part is flagged. For example, engineUpdate 0 with virusLibUpdate 1 sets
     * engine false and virus true, so this returns true.
     */
    public boolean needsUpdate() {
        return this.engineNeedUpdate || this.virusNeedUpdate;
    }
}
