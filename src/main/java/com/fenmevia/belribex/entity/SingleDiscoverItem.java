/*
 * Wraps one WorkBean as a ListItem and makes it parcelable, so it can pass through Android Parcels
 * with the parent's data first and the WorkBean after it.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleDiscoverItem extends ListItem {
    private WorkBean workBean;

    public SingleDiscoverItem(WorkBean workBean) {
        this.workBean = workBean;
    }

    public WorkBean getWorkBean() {
        return workBean;
    }

    public void setWorkBean(WorkBean workBean) {
        this.workBean = workBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its own fields first, and the Parcel constructor reads them back
        // through super(in) in the same order, so the WorkBean must stay last on both sides.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.workBean, flags);
    }

    protected SingleDiscoverItem(Parcel in) {
        super(in);
        // WorkBean's class loader is passed so the nested Parcelable's class can be found while
        // unparcelling.
        this.workBean = in.readParcelable(WorkBean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild an instance, or an array of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<SingleDiscoverItem> CREATOR = new Parcelable.Creator<SingleDiscoverItem>() {
        @Override
        public SingleDiscoverItem createFromParcel(Parcel source) {
            return new SingleDiscoverItem(source);
        }

        @Override
        public SingleDiscoverItem[] newArray(int size) {
            return new SingleDiscoverItem[size];
        }
    };
}
