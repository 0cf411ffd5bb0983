/*
 * Holds one set of photo adjustment values and moves them across Android Parcels. Most values are
 * single float intensities, plus an array of HslAdjustmentData entries and two ToneAdjustmentData
 * values. writeToParcel and the Parcel constructor walk the fields in one fixed order that differs
 * from the declaration order, and CREATOR hands each parcel to that constructor. The HSL array and
 * the tone objects are written through their own Parcelable code, so their layouts are nested
 * inside this one. A new instance starts with every intensity at 0 and the nested references null.
 */
package com.belribex.adjust;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class AdjustmentData implements Parcelable {
    /**
     * The public fields have no range checks in this class, so any float, including negatives or
     * NaN, is stored and parceled unchanged.
     */
    public float aberrationIntensity;
    public float brightnessIntensity; // 亮度
    public float beatifyIntensity;
    public float temperatureIntensity; // 色温
    public float contrastIntensity; // 对比度
    public float dreamIntensity;
    public float fantasyIntensity; // 梦幻
    public float jamIntensity;
    public float pinkyTemperatureIntensity; // 粉色
    public float blingIntensity; // 闪亮
    public float saturationIntensity; // 饱和度
    public float electricityIntensity;
    public float shadowIntensity; // 阴影
    public float sharpenIntensity; // 锐化
    public float vignetteIntensity; // 暗角
    /**
     * These private fields have no accessor in this class; here they are reached only through
     * parceling and toString.
     */
    private float grainIntensity; //颗粒
    private float fadeIntensity; // 褪色
    private HslAdjustmentData[] hslAdjustmentData; // 色彩
    private ToneAdjustmentData shadowTone; // 阴影
    private ToneAdjustmentData highlightTone; // 高光
    private float exposureIntensity; // 曝光
    private float structureIntensity; // 结构
    private float highlightIntensity; // 高光

    public static final Creator<AdjustmentData> CREATOR = new Creator<AdjustmentData>() {
        @Override
        public AdjustmentData createFromParcel(Parcel in) {
            return new AdjustmentData(in);
        }

        @Override
        public AdjustmentData[] newArray(int size) {
            return new AdjustmentData[size];
        }
    };

    public AdjustmentData() {

    }

    @Override
    public String toString() {
        // Lists the fields in parcel order rather than declaration order. The HSL array is
        // expanded through Arrays.toString and each tone through its own toString, and a null
        // array or tone prints as null.
        return "AdjustmentData{" +
                "brightnessIntensity=" + brightnessIntensity +
                ", contrastIntensity=" + contrastIntensity +
                ", saturationIntensity=" + saturationIntensity +
                ", sharpenIntensity=" + sharpenIntensity +
                ", shadowIntensity=" + shadowIntensity +
                ", aberrationIntensity=" + aberrationIntensity +
                ", vignetteIntensity=" + vignetteIntensity +
                ", beatifyIntensity=" + beatifyIntensity +
                ", temperatureIntensity=" + temperatureIntensity +
                ", dreamIntensity=" + dreamIntensity +
                ", grainIntensity=" + grainIntensity +
                ", fadeIntensity=" + fadeIntensity +
                ", hslAdjustmentData=" + Arrays.toString(hslAdjustmentData) +
                ", exposureIntensity=" + exposureIntensity +
                ", structureIntensity=" + structureIntensity +
                ", highlightIntensity=" + highlightIntensity +
                ", highlightTone=" + highlightTone +
                ", shadowTone=" + shadowTone +
                ", fantasyIntensity=" + fantasyIntensity +
                ", blingIntensity=" + blingIntensity +
                ", pinkyTemperatureIntensity=" + pinkyTemperatureIntensity +
                ", jamIntensity=" + jamIntensity +
                ", electricityIntensity=" + electricityIntensity +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in AdjustmentData(Parcel) field for field;
        // swapping two floats would not fail but would silently load each value into the other
        // field.
        dest.writeFloat(this.brightnessIntensity);
        dest.writeFloat(this.contrastIntensity);
        dest.writeFloat(this.saturationIntensity);
        dest.writeFloat(this.sharpenIntensity);
        dest.writeFloat(this.shadowIntensity);
        dest.writeFloat(this.aberrationIntensity);
        dest.writeFloat(this.vignetteIntensity);
        dest.writeFloat(this.beatifyIntensity);
        dest.writeFloat(this.temperatureIntensity);
        dest.writeFloat(this.dreamIntensity);
        dest.writeFloat(this.grainIntensity);
        dest.writeFloat(this.fadeIntensity);
        // writeTypedArray writes a length and then each element's own writeToParcel output without
        // class names, so the reader must supply HslAdjustmentData.CREATOR; a null array is
        // written as length -1.
        dest.writeTypedArray(this.hslAdjustmentData, flags);
        dest.writeFloat(this.exposureIntensity);
        dest.writeFloat(this.structureIntensity);
        dest.writeFloat(this.highlightIntensity);
        // writeParcelable writes the class name before the data, which is why the reader passes a
        // class loader; highlightTone goes before shadowTone, the reverse of their declaration
        // order.
        dest.writeParcelable(this.highlightTone, flags);
        dest.writeParcelable(this.shadowTone, flags);
        dest.writeFloat(this.fantasyIntensity);
        dest.writeFloat(this.blingIntensity);
        dest.writeFloat(this.pinkyTemperatureIntensity);
        dest.writeFloat(this.jamIntensity);
        dest.writeFloat(this.electricityIntensity);
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel wrote them; it is protected and is
     * reached through CREATOR.
     */
    protected AdjustmentData(Parcel in) {
        this.brightnessIntensity = in.readFloat();
        this.contrastIntensity = in.readFloat();
        this.saturationIntensity = in.readFloat();
        this.sharpenIntensity = in.readFloat();
        this.shadowIntensity = in.readFloat();
        this.aberrationIntensity = in.readFloat();
        this.vignetteIntensity = in.readFloat();
        this.beatifyIntensity = in.readFloat();
        this.temperatureIntensity = in.readFloat();
        this.dreamIntensity = in.readFloat();
        this.grainIntensity = in.readFloat();
        this.fadeIntensity = in.readFloat();
        this.hslAdjustmentData = in.createTypedArray(HslAdjustmentData.CREATOR);
        this.exposureIntensity = in.readFloat();
        this.structureIntensity = in.readFloat();
        this.highlightIntensity = in.readFloat();
        // The class loader lets readParcelable resolve the ToneAdjustmentData class name written
        // by writeParcelable; a tone written as null comes back as null.
        this.highlightTone = in.readParcelable(ToneAdjustmentData.class.getClassLoader());
        this.shadowTone = in.readParcelable(ToneAdjustmentData.class.getClassLoader());
        this.fantasyIntensity = in.readFloat();
        this.blingIntensity = in.readFloat();
        this.pinkyTemperatureIntensity = in.readFloat();
        this.jamIntensity = in.readFloat();
        this.electricityIntensity = in.readFloat();
    }
}
