package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A user's VIP state as the server sends it with users, works and comments ("isVip" "1" = VIP). */
public class VipInfo implements Parcelable {
    private Long id;
    private String isVip;
    private String level;

    public VipInfo(Long id, String isVip, String level) {
        this.id = id;
        this.isVip = isVip;
        this.level = level;
    }

    public VipInfo() {
    }

    protected VipInfo(Parcel in) {
        this((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString());
    }

    public static final Creator<VipInfo> CREATOR = new Creator<VipInfo>() {
        @Override
        public VipInfo createFromParcel(Parcel in) {
            return new VipInfo(in);
        }

        @Override
        public VipInfo[] newArray(int size) {
            return new VipInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(isVip);
        dest.writeString(level);
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getIsVip() { return isVip; }
    public void setIsVip(String isVip) { this.isVip = isVip; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
}
