/*
 * Wraps a WorkBean as a parcelable ListItem: writeToParcel writes the superclass state first and
 * then the bean, and the Parcel constructor reads them back in that same order.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkParcelItem extends ListItem {

    private WorkBean workBean;


    public WorkParcelItem(WorkBean workBean) {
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
        super.writeToParcel(dest, flags);
        // writeParcelable also writes the bean's class name, so the reading side needs a class
        // loader that can find WorkBean.
        dest.writeParcelable(this.workBean, flags);

    }

    protected WorkParcelItem(Parcel in) {
        super(in);
        // super(in) must consume the superclass fields before this read, matching the write order.
        this.workBean = in.readParcelable(WorkBean.class.getClassLoader());

    }

    public static final Parcelable.Creator<WorkParcelItem> CREATOR = new Parcelable.Creator<WorkParcelItem>() {
        @Override
        public WorkParcelItem createFromParcel(Parcel source) {
            return new WorkParcelItem(source);
        }

        @Override
        public WorkParcelItem[] newArray(int size) {
            return new WorkParcelItem[size];
        }
    };
}
