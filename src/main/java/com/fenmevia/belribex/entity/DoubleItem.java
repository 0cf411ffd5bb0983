package com.fenmevia.belribex.entity;

import android.os.Parcel;

public class DoubleItem extends ListItem {
    private WorkParcelItem topItem;
    private WorkParcelItem bottomItem;

    public WorkParcelItem getTopItem() {
        return topItem;
    }

    public void setTopItem(WorkParcelItem topItem) {
        this.topItem = topItem;
    }

    public WorkParcelItem getBottomItem() {
        return bottomItem;
    }

    public void setBottomItem(WorkParcelItem bottomItem) {
        this.bottomItem = bottomItem;
    }

    /**
     * Leaves location at 0 and both items null until they are set.
     */
    public DoubleItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class with each value, so a null top or bottom item is
        // written and read back as null. The Parcel constructor must read location, then top, then
        // bottom.
        dest.writeParcelable(this.topItem, flags);
        dest.writeParcelable(this.bottomItem, flags);
    }

    protected DoubleItem(Parcel in) {
        super(in);
        this.topItem = in.readParcelable(WorkParcelItem.class.getClassLoader());
        this.bottomItem = in.readParcelable(WorkParcelItem.class.getClassLoader());
    }

    public static final Creator<DoubleItem> CREATOR = new Creator<DoubleItem>() {
        @Override
        public DoubleItem createFromParcel(Parcel source) {
            return new DoubleItem(source);
        }

        @Override
        public DoubleItem[] newArray(int size) {
            return new DoubleItem[size];
        }
    };
}
