/*
 * Describes one action chosen for an occasion and exposes it through AdItem2, mapping actionKey to
 * the ad id, value to the price and occasionType to the priority. The object can be parcelled, and
 * release sends the object itself to the autopilot content provider asynchronously to log that the
 * action was performed. The context that call needs is not parcelled, so an instance rebuilt from
 * a Parcel must be given one through setContext before release does anything.
 */
package net.vallara.autopilot.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrotor.booster.AdItem2;
import com.selrotor.booster.ContentCaller;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OccasionActionImpl implements Parcelable, AdItem2
{
    private int occasionType;
    private String actionId;
    private String actionKey;
    private double value;

    /**
     * Not written to the Parcel; it stays null until setContext is called, and release is a no-op
     * while it is null.
     */
    private Context context;

    public OccasionActionImpl(int occasionType, String actionId, String actionKey, double value) {
        this.occasionType = occasionType;
        this.actionId = actionId;
        this.actionKey = actionKey;
        this.value = value;
    }

    /**
     * Reads in writeToParcel's order: occasionType, actionId, actionKey, value.
     */
    private OccasionActionImpl(Parcel in) {
        this.occasionType = in.readInt();
        this.actionId = in.readString();
        this.actionKey = in.readString();
        this.value = in.readDouble();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getActionId() {
        return actionId;
    }

    @Override
    public String getAdId() {
        return actionKey;
    }

    @Override
    public double getPrice() {
        return value;
    }

    @Override
    public int getPriority() {
        // Returns the raw occasionType; toString treats 2 as background and any other value as
        // in-app.
        return occasionType;
    }

    @Override
    public void release() {
        if (context != null) {
            Bundle extras = new Bundle();
            // The action is marshalled into the extras through writeToParcel, so the provider
            // receives the four data fields without the context.
            extras.putParcelable("EXTRA_KEY_ACTION", this);

            ContentCaller.callProviderAsync(context,
                    AutopilotProvider.getProviderUri(context),
                    "CALL_LOG_OCCASION_ACTION_PERFORMED",
                    null,
                    extras);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.occasionType);
        dest.writeString(this.actionId);
        dest.writeString(this.actionKey);
        dest.writeDouble(this.value);
    }

    /**
     * Both overrides delegate to createInstance and createArray.
     */
    public static final Creator<OccasionActionImpl> CREATOR = new Creator<OccasionActionImpl>() {
        public OccasionActionImpl createInstance(Parcel in) {
            return new OccasionActionImpl(in);
        }

        public OccasionActionImpl[] createArray(int size) {
            return new OccasionActionImpl[size];
        }

        @Override
        public OccasionActionImpl createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public OccasionActionImpl[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so occasionType 2, actionId "a", actionKey "k" and
        // value 1.5 print as {OccasionType=background, ActionId=a, ActionKey=k, Value=1.5}.
        Map<String, Object> info = new LinkedHashMap<>();

        // occasion type 2 is the background occasion
        info.put("OccasionType", occasionType == 2 ? "background" : "in_app");
        info.put("ActionId", actionId);
        info.put("ActionKey", actionKey);
        info.put("Value", value);

        return info.toString();
    }
}
