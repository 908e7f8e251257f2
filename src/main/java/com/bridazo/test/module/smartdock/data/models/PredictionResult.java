/*
 * Holds one category name with its probability and can be passed between components as a
 * Parcelable. The private constructor and writeToParcel must stay mirror images of each other.
 */
package com.bridazo.test.module.smartdock.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PredictionResult implements Parcelable {
    public final String category;
    public final double probability;

    public PredictionResult(String category, double probability) {
        this.category = category;
        this.probability = probability;
    }

    /**
     * Reads in the same order writeToParcel writes, string then double; reordering either side
     * would misread both fields.
     */
    private PredictionResult(Parcel parcel) {
        category = parcel.readString();
        probability = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(category);
        parcel.writeDouble(probability);
    }

    public static final Creator<PredictionResult> CREATOR = new Creator<PredictionResult>() {
        @Override
        public PredictionResult createFromParcel(Parcel in) {
            return new PredictionResult(in);
        }

        @Override
        public PredictionResult[] newArray(int size) {
            return new PredictionResult[size];
        }
    };
}
