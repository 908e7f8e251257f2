/*
 * An immutable, parcelable topic status that holds two flags as 0/1 ints: whether a variation has
 * been obtained, which isEnabled reports, and whether the config is remote. DEFAULT means not
 * enabled and remote config. Only the first flag has a reader here; the second is carried through
 * Parcels and shown in toString.
 */
package net.vallara.autopilot.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrotor.booster.TopicStatus;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopicStatusImpl implements Parcelable, TopicStatus {
    private final int hasGotVariation;
    private final int isRemoteConfig;

    public static final TopicStatusImpl DEFAULT = new TopicStatusImpl(false, true);

    public TopicStatusImpl(boolean flagIsEnabled, boolean flagIsRemoteConfig) {
        // The constructor's flagIsEnabled becomes hasGotVariation, which isEnabled reads back.
        this.hasGotVariation = flagIsEnabled ? 1 : 0;
        this.isRemoteConfig = (flagIsRemoteConfig ? 1 : 0);
    }

    /**
     * Reads the two ints in the order writeToParcel writes them.
     */
    private TopicStatusImpl(Parcel source) {
        this.hasGotVariation = source.readInt();
        this.isRemoteConfig = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasGotVariation);
        dest.writeInt(isRemoteConfig);
    }

    @Override
    public boolean isEnabled() {
        // Compares with exactly 1, so any other int read from a Parcel counts as disabled.
        return hasGotVariation == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicStatusImpl> CREATOR = new Creator<TopicStatusImpl>() {
        public TopicStatusImpl createInstance(Parcel in) {
            return new TopicStatusImpl(in);
        }

        public TopicStatusImpl[] createArray(int size) {
            return new TopicStatusImpl[size];
        }

        @Override
        public TopicStatusImpl createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public TopicStatusImpl[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public String toString() {
        Map<String, Object> info = new LinkedHashMap<>();

        // Prints the raw ints; for example, DEFAULT gives {hasGotVariation=0, isRemoteConfig=1}.
        info.put("hasGotVariation", hasGotVariation);
        info.put("isRemoteConfig", isRemoteConfig);

        return info.toString();
    }
}
