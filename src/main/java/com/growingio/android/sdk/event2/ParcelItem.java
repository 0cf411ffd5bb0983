/*
 * Carries six nullable strings across a Parcel. writeToParcel writes value1 through value6 in
 * order, and the Parcel constructor reads them back in exactly that order, so any added or
 * reordered field must change on both sides together.
 */
package com.growingio.android.sdk.event2;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelItem implements Parcelable {

    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;

    public ParcelItem() {
    }

    protected ParcelItem(Parcel in) {
        value1 = in.readString();
        value2 = in.readString();
        value3 = in.readString();
        value4 = in.readString();
        value5 = in.readString();
        value6 = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name when rebuilding instances; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<ParcelItem> CREATOR = new Creator<ParcelItem>() {
        @Override
        public ParcelItem createFromParcel(Parcel in) {
            return new ParcelItem(in);
        }

        @Override
        public ParcelItem[] newArray(int size) {
            return new ParcelItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the written contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeString(value3);
        dest.writeString(value4);
        dest.writeString(value5);
        dest.writeString(value6);
    }
}
