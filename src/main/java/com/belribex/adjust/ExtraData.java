/*
 * Plain data record of ints, strings, a flag and two byte arrays that can be parceled and copied;
 * writeToParcel and the Parcel constructor both follow the declaration order, and copy gives a
 * field-for-field duplicate.
 */
package com.belribex.adjust;

import android.os.Parcel;
import android.os.Parcelable;

public final class ExtraData implements Parcelable, Cloneable {
    public int kind;
    public int level;
    public String label;
    public boolean enabled;
    public float ratio;
    public int offsetX;
    public int offsetY;
    public String path;
    public byte[] payload;
    public int rowCount;
    public int columnCount;
    public String tag;
    public byte[] thumbnail;
    public String sourceName;
    public String targetName;

    public static final Creator<ExtraData> CREATOR = new Creator<ExtraData>() {
        @Override
        public ExtraData createFromParcel(Parcel in) {
            return new ExtraData(in);
        }

        @Override
        public ExtraData[] newArray(int size) {
            return new ExtraData[size];
        }
    };

    public ExtraData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.kind);
        dest.writeInt(this.level);
        dest.writeString(this.label);
        // The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.ratio);
        dest.writeInt(this.offsetX);
        dest.writeInt(this.offsetY);
        dest.writeString(this.path);
        // writeByteArray prefixes the length, so createByteArray on the read side rebuilds an
        // array of the same size; a null array comes back as null.
        dest.writeByteArray(this.payload);
        dest.writeInt(this.rowCount);
        dest.writeInt(this.columnCount);
        dest.writeString(this.tag);
        dest.writeByteArray(this.thumbnail);
        dest.writeString(this.sourceName);
        dest.writeString(this.targetName);
    }

    /**
     * Must read in the same order as writeToParcel; each byte array carries its own length, so it
     * can sit between fixed-size fields.
     */
    protected ExtraData(Parcel in) {
        this.kind = in.readInt();
        this.level = in.readInt();
        this.label = in.readString();
        this.enabled = in.readByte() != 0;
        this.ratio = in.readFloat();
        this.offsetX = in.readInt();
        this.offsetY = in.readInt();
        this.path = in.readString();
        this.payload = in.createByteArray();
        this.rowCount = in.readInt();
        this.columnCount = in.readInt();
        this.tag = in.readString();
        this.thumbnail = in.createByteArray();
        this.sourceName = in.readString();
        this.targetName = in.readString();
    }

    /**
     * Object.clone makes a shallow copy, so the strings and both byte arrays are shared with the
     * original, and editing payload or thumbnail in place changes both objects. The exception
     * cannot occur because the class implements Cloneable.
     */
    public ExtraData copy() throws CloneNotSupportedException {
        return (ExtraData) super.clone();
    }
}
