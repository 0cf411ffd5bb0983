/*
 * A ListItem subtype that carries a list of BannerBean plus a spacing line count. Parceling writes
 * the inherited location first, then mSpaceLine, then the list. The Parcel constructor reads them
 * back in the same order, and CREATOR routes unparceling through that constructor.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class BannerDiscoverItem extends ListItem {
    private List<BannerBean> bannerList;
    /**
     * The initializer value 3 never survives construction, because both constructors shown assign
     * mSpaceLine.
     */
    private int mSpaceLine = 3;

    public BannerDiscoverItem(int location, int line) {
        this.location = location;
        mSpaceLine = line;
    }

    public int getmSpaceLine() {
        return mSpaceLine;
    }

    public void setmSpaceLine(int mSpaceLine) {
        this.mSpaceLine = mSpaceLine;
    }

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes location first. Every field read in the Parcel constructor must
        // follow this exact order, or the values shift into the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mSpaceLine);
        dest.writeList(this.bannerList);
    }

    protected BannerDiscoverItem(Parcel in) {
        super(in);
        this.mSpaceLine = in.readInt();
        // readList appends into the list it is given, so a new empty ArrayList must exist before
        // the call.
        this.bannerList = new ArrayList<BannerBean>();
        in.readList(this.bannerList, BannerBean.class.getClassLoader());
    }

    public static final Creator<BannerDiscoverItem> CREATOR = new Creator<BannerDiscoverItem>() {
        @Override
        public BannerDiscoverItem createFromParcel(Parcel source) {
            return new BannerDiscoverItem(source);
        }

        @Override
        public BannerDiscoverItem[] newArray(int size) {
            return new BannerDiscoverItem[size];
        }
    };
}
