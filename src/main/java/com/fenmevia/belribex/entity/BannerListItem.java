/*
 * Parcelable list entry that carries a list of BannerBean objects, a spacing value and a loop
 * flag, with location set on the inherited field. writeToParcel and the Parcel constructor must
 * keep the same order: parent state first, then mSpaceLine, then the list. CREATOR rebuilds
 * instances through that constructor.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class BannerListItem extends ListItem implements Parcelable {
    /**
     * Both constructors overwrite this default of 3: the public one from its argument, the other
     * from the parcel.
     */
    private int mSpaceLine = 3;
    private boolean isAddLoopData = false;
    private List<BannerBean> bannerList;

    public BannerListItem(int location, int mSpaceLine) {
        this.location = location;
        this.mSpaceLine = mSpaceLine;
    }

    public final boolean isAddLoopData() {
        return this.isAddLoopData;
    }

    public final void setAddLoopData(boolean addLoopData) {
        this.isAddLoopData = addLoopData;
    }

    public final int getmSpaceLine() {
        return this.mSpaceLine;
    }

    public final void setmSpaceLine(int mSpaceLine) {
        this.mSpaceLine = mSpaceLine;
    }

    public final List<BannerBean> getBannerList() {
        return this.bannerList;
    }

    public final void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mSpaceLine);
        dest.writeList( this.bannerList );
    }

    protected BannerListItem(Parcel in) {
        super(in);
        this.mSpaceLine = in.readInt();
        // A fresh ArrayList is needed because readList adds into the list it is given, and the
        // class loader lets it rebuild the BannerBean elements.
        this.bannerList = new ArrayList< BannerBean >();
        in.readList( this.bannerList, BannerBean.class.getClassLoader() );
    }

    public static final Creator<BannerListItem> CREATOR = new Creator<BannerListItem>() {
        public final BannerListItem createFromParcel(Parcel source) {
            return new BannerListItem( source );
        }

        public final BannerListItem[] newArray(int size) {
            return new BannerListItem[size];
        }
    };
}
