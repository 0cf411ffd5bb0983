/*
 * A ListItem subtype that pairs two SingleDiscoverItem objects, one in the top slot and one in the
 * bottom slot. Parceling writes the inherited location, then the top item, then the bottom item.
 * The Parcel constructor reads them back in that order, and CREATOR builds instances from it.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;

public class CombineDiscoverItem extends ListItem {
    private SingleDiscoverItem topItem;
    private SingleDiscoverItem bottomItem;

    public SingleDiscoverItem getTopItem() {
        return topItem;
    }

    public void setTopItem(SingleDiscoverItem topItem) {
        this.topItem = topItem;
    }

    public SingleDiscoverItem getBottomItem() {
        return bottomItem;
    }

    public void setBottomItem(SingleDiscoverItem bottomItem) {
        this.bottomItem = bottomItem;
    }

    /**
     * The no-arg constructor leaves both slots null and location at 0, until the setters fill
     * them.
     */
    public CombineDiscoverItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records each item's class, so a null slot is written as null and
        // comes back as null on the read side.
        dest.writeParcelable(this.topItem, flags);
        dest.writeParcelable(this.bottomItem, flags);
    }

    /**
     * The reads mirror writeToParcel: the super call takes location, then the top item is read,
     * then the bottom item.
     */
    protected CombineDiscoverItem(Parcel in) {
        super(in);
        this.topItem = in.readParcelable(SingleDiscoverItem.class.getClassLoader());
        this.bottomItem = in.readParcelable(SingleDiscoverItem.class.getClassLoader());
    }

    public static final Creator<CombineDiscoverItem> CREATOR = new Creator<CombineDiscoverItem>() {
        @Override
        public CombineDiscoverItem createFromParcel(Parcel source) {
            return new CombineDiscoverItem(source);
        }

        @Override
        public CombineDiscoverItem[] newArray(int size) {
            return new CombineDiscoverItem[size];
        }
    };
}
