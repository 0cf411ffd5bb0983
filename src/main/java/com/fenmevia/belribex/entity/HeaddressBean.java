/*
 * Parcelable record for one headdress: id, frame rate, width and height held as strings, an int
 * count, a list of strings named dup, a url and decId. Instances come from the full constructor,
 * the empty constructor plus setters, or CREATOR reading a parcel. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HeaddressBean implements Parcelable {

    /**
     * Android requires this static CREATOR to rebuild instances; createFromParcel hands the parcel
     * to the protected constructor.
     */
    public static final Creator<HeaddressBean> CREATOR = new Creator<HeaddressBean>() {
        @Override
        public HeaddressBean createFromParcel(Parcel in) {
            return new HeaddressBean(in);
        }

        @Override
        public HeaddressBean[] newArray(int size) {
            return new HeaddressBean[size];
        }
    };

    private Long id;

    private String fps;

    private String width;

    private String height;

    private int count;

    private List<String> dup;

    private String url;

    private String decId;


    /**
     * Stores the dup list reference as given, so later changes to the caller's list show through
     * getDup.
     */
    public HeaddressBean(Long id, String fps, String width, String height, int count, List<String> dup, String url, String decId) {
        this.id = id;
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.count = count;
        this.dup = dup;
        this.url = url;
        this.decId = decId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFps() {
        return fps;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getDup() {
        return dup;
    }

    public void setDup(List<String> dup) {
        this.dup = dup;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDecId() {
        return decId;
    }

    public void setDecId(String decId) {
        this.decId = decId;
    }

    /**
     * Leaves every reference field null and count at 0 until the setters run.
     */
    public HeaddressBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the id because it is a Long that may be null, and a primitive
        // write cannot hold null.
        dest.writeValue(this.id);
        dest.writeString(this.fps);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeInt(this.count);
        // writeStringList writes a null list as a length of -1, and createStringArrayList turns
        // that back into null, so null and empty lists stay distinct across a parcel.
        dest.writeStringList(this.dup);
        dest.writeString(this.url);
        dest.writeString(this.decId);
    }

    protected HeaddressBean(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.fps = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.count = in.readInt();
        this.dup = in.createStringArrayList();
        this.url = in.readString();
        this.decId = in.readString();
    }
}
