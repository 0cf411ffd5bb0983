/*
 * Parcelable wrapper around a single level_value string, which is written and read back as one
 * string.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LevelValue implements Parcelable {
    private String level_value;

    public String getLevel_value() {
        return level_value;
    }

    public void setLevel_value(String level_value) {
        this.level_value = level_value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.level_value);
    }

    /**
     * This is the only declared constructor and it takes a Parcel, so the class has no no-argument
     * constructor. level_value comes back null if the parcel held null.
     */
    public LevelValue(Parcel in) {
        this.level_value = in.readString();
    }

    public static final Creator<LevelValue> CREATOR = new Creator<LevelValue>() {
        @Override
        public LevelValue createFromParcel(Parcel source) {
            return new LevelValue(source);
        }

        @Override
        public LevelValue[] newArray(int size) {
            return new LevelValue[size];
        }
    };
}
