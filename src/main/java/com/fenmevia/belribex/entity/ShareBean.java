/*
 * Describes one share action as a Parcelable: a type code, title, description and URL, plus an
 * optional user record and work record. The nested records are parcelled with writeParcelable and
 * read back with their own class loaders, in the order they were written. The TYPE_SHARE_
 * constants are the ints 0 to 4, and nothing here ties a type to which fields are filled.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareBean implements Parcelable {
    public static final int TYPE_SHARE_URL = 0;
    public static final int TYPE_SHARE_USER = 1;//用户信息
    public static final int TYPE_SHARE_PHOTO = 2;
    public static final int TYPE_SHARE_VIDEO = 3;//视频
    public static final int TYPE_SHARE_STICKER = 4;//贴纸

    private int type;
    private String title;
    private String desc;
    private String url;
    private UserInfoResult userInfo;
    private WorkBean workBean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserInfoResult getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoResult userInfo) {
        this.userInfo = userInfo;
    }

    public WorkBean getWorkBean() {
        return workBean;
    }

    public void setWorkBean(WorkBean workBean) {
        this.workBean = workBean;
    }

    public ShareBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.url);
        // writeParcelable records the class name before the object, so a null user or work is
        // stored as null and readParcelable returns null for it.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeParcelable(this.workBean, flags);
    }

    protected ShareBean(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.url = in.readString();
        // Each nested class's loader is passed so the stored class name can be resolved. Reads
        // must follow the written order: type, title, desc, url, userInfo, workBean.
        this.userInfo = in.readParcelable(UserInfoResult.class.getClassLoader());
        this.workBean = in.readParcelable(WorkBean.class.getClassLoader());
    }

    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel source) {
            return new ShareBean(source);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };
}
