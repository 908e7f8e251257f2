/*
 * Holds one variation's member values for a topic in a Bundle keyed by member name. Typed getters
 * read them back and fall back to the caller's default. Every miss or unusable value is logged
 * through ErrorLog with the topic id, variation name and member name, so the default path is
 * visible. The object is Parcelable: the bundle and both identifiers travel together, and the
 * bundle's class loader is reset on both construction paths so that Resource values stored by
 * setResource can be unmarshalled.
 */
package net.vallara.autopilot.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrotor.booster.ConfigReader2;
import com.selrotor.booster.ContextHolder;
import com.selrotor.booster.ErrorLog;
import com.selrotor.booster.FileSource;
import com.selrotor.booster.ValueConverter;

import net.vallara.autopilot.core.resource.Resource;

public class MembersImpl implements Parcelable, ConfigReader2 {
    private final Bundle bundle;
    private final String topicId;
    private final String variationName;

    public MembersImpl(String topicId, String variationName) {
        this.bundle = new Bundle();
        // A Bundle needs an explicit class loader to rebuild app Parcelable types such as Resource
        // after crossing a Parcel; the framework's default loader may not see them.
        bundle.setClassLoader(Resource.class.getClassLoader());
        this.topicId = topicId;
        this.variationName = variationName;
    }

    @SuppressLint("ParcelClassLoader")
    private MembersImpl(Parcel in) {
        // Fields are read in the order writeToParcel writes them: bundle, topicId, variationName.
        // Changing one side without the other misreads the data.
        bundle = in.readBundle();
        bundle.setClassLoader(Resource.class.getClassLoader());
        topicId = in.readString();
        variationName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
        dest.writeString(topicId);
        dest.writeString(variationName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel and newArray only delegate to createInstance and createArray.
     */
    public static final Creator<MembersImpl> CREATOR = new Creator<MembersImpl>() {
        public MembersImpl createInstance(Parcel in) {
            return new MembersImpl(in);
        }

        public MembersImpl[] createArray(int size) {
            return new MembersImpl[size];
        }

        @Override
        public MembersImpl createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public MembersImpl[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * Each setter replaces any earlier value under the same name, whatever its type.
     */
    public void setBoolean(String memberName, boolean value) {
        bundle.putBoolean(memberName, value);
    }

    public void setDouble(String memberName, double value) {
        bundle.putDouble(memberName, value);
    }

    public void setString(String memberName, String value) {
        bundle.putString(memberName, value);
    }

    public void setResource(String memberName, Resource resource) {
        bundle.putParcelable(memberName, resource);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultB) {
        boolean ret;
        // Bundle.get returns null both for an absent key and for a key stored with null, e.g.
        // setString(k, null), so either case is reported as missing and yields defaultB.
        Object value = bundle.get(key);
        if (value == null) {
            reportMissingMember(key);
            ret = defaultB;
        } else {
            ret = ValueConverter.toBoolean(value);
        }

        return ret;
    }

    private void reportMissingMember(String memberName) {
        reportError(memberName, "member does not exist");
    }

    private void reportError(String memberName, String msg) {
        // The message lists topicID, variationName, memberName and msg in that order, and uses the
        // process-wide context from ContextHolder.
        ErrorLog.report(ContextHolder.getContext(), "valueWithMemberName error occur, topicID:"
                + topicId + " variationName:" + variationName + " memberName:"
                + memberName + " msg:" + msg);
    }

    @Override
    public double getDouble(String key, double defaultD) {
        // ret starts as the default, so both the missing path and a NumberFormatException from
        // conversion return defaultD.
        double ret = defaultD;
        Object value = bundle.get(key);
        if (value == null) {
            reportMissingMember(key);
        } else {
            try {
                ret = ValueConverter.toDouble(value);
            } catch (NumberFormatException e) {
                // Only NumberFormatException is caught; its text goes into the report, and
                // defaultD is kept.
                reportError(key, e.toString());
            }
        }
        return ret;
    }

    @Override
    public String getString(String key, String defaultS) {
        String ret;
        Object value = bundle.get(key);
        if (value == null) {
            reportMissingMember(key);
            ret = defaultS;
        } else {
            // A non-null value of any type goes through ValueConverter.toText; only null falls
            // back to defaultS.
            ret = ValueConverter.toText(value);
        }
        return ret;
    }

    @Override
    public FileSource getConfigObject(String key) {
        // Returns null, not a default, when the member is missing or holds something other than a
        // FileSource; the two cases are reported with different messages.
        FileSource ret = null;
        Object value = bundle.get(key);
        if (value == null) {
            reportMissingMember(key);
        } else if (value instanceof FileSource) {
            ret = (FileSource) value;
        } else {
            reportError(key, "invalid value");
        }
        return ret;
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
