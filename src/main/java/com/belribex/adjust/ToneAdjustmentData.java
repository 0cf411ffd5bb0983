/*
 * Holds one tone tint as an int colour and a float intensity. AdjustmentData stores two of these,
 * for shadows and highlights, and parcels each with writeParcelable. The fields are written and
 * read as colour, then intensity.
 */
package com.belribex.adjust;

import android.os.Parcel;
import android.os.Parcelable;

public class ToneAdjustmentData implements Parcelable {
    private int color;
    private float intensity;

    @Override
    public String toString() {
        return "ToneAdjustmentData{" +
                "color=" + color +
                ", intensity=" + intensity +
                '}';
    }

    public ToneAdjustmentData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.color);
        dest.writeFloat(this.intensity);
    }

    /**
     * Must read colour before intensity to match writeToParcel; CREATOR calls this constructor.
     */
    protected ToneAdjustmentData(Parcel in) {
        this.color = in.readInt();
        this.intensity = in.readFloat();
    }

    public static final Creator<ToneAdjustmentData> CREATOR = new Creator<ToneAdjustmentData>() {
        @Override
        public ToneAdjustmentData createFromParcel(Parcel in) {
            return new ToneAdjustmentData(in);
        }

        @Override
        public ToneAdjustmentData[] newArray(int size) {
            return new ToneAdjustmentData[size];
        }
    };
}
