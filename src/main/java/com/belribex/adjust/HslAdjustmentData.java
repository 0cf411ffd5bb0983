/*
 * Holds one HSL colour-range adjustment as six floats: an angle range, hue, saturation and
 * lightness shifts, and a fall-off value. AdjustmentData carries an array of these and parcels it
 * with writeTypedArray, so this class's writeToParcel output is nested inside that parcel.
 */
package com.belribex.adjust;

import android.os.Parcel;
import android.os.Parcelable;

public final class HslAdjustmentData implements Parcelable {
    private float startAngle;
    private float endAngle;
    private float hue;
    private float saturation;
    private float lightness;
    private float fallOff;
    public static final Creator<HslAdjustmentData> CREATOR = new Creator<HslAdjustmentData>() {
        @Override
        public HslAdjustmentData createFromParcel(Parcel in) {
            return new HslAdjustmentData(in);
        }

        @Override
        public HslAdjustmentData[] newArray(int size) {
            return new HslAdjustmentData[size];
        }
    };

    public HslAdjustmentData() {

    }

    @Override
    public String toString() {
        // The printed prefix spells HSL in capitals, unlike the class name.
        return "HSLAdjustmentData{" +
                "startAngle=" + startAngle +
                ", endAngle=" + endAngle +
                ", hue=" + hue +
                ", saturation=" + saturation +
                ", lightness=" + lightness +
                ", fallOff=" + fallOff +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the six floats in the order writeToParcel writes them; CREATOR calls this when
     * AdjustmentData rebuilds its HSL array.
     */
    protected HslAdjustmentData(Parcel in) {
        this.startAngle = in.readFloat();
        this.endAngle = in.readFloat();
        this.hue = in.readFloat();
        this.saturation = in.readFloat();
        this.lightness = in.readFloat();
        this.fallOff = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(startAngle);
        dest.writeFloat(endAngle);
        dest.writeFloat(hue);
        dest.writeFloat(saturation);
        dest.writeFloat(lightness);
        dest.writeFloat(fallOff);
    }
}
