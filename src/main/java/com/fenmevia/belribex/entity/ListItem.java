/*
 * A Parcelable base class holding one int, location. Subclasses call super.writeToParcel before
 * writing their own fields, and super(in) before reading them. That keeps location as the first
 * value in every subclass parcel.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述: 发现页面的实体基类
 */

public class ListItem implements Parcelable {
    protected int location;

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.location);
    }

    public ListItem() {
    }

    /**
     * This reads exactly the one int that writeToParcel wrote. A subclass constructor continues
     * reading from the position that follows.
     */
    protected ListItem(Parcel in) {
        this.location = in.readInt();
    }

    /**
     * This creator only ever builds plain ListItem objects. Subclasses shown declare their own
     * static CREATOR, which hides this one for their type.
     */
    public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel source) {
            return new ListItem(source);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };
}
