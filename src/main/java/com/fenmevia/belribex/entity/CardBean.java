package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** Decoration card frame (DecorationBean.card); rows of CARD_BEAN through CardBeanDao. */
public class CardBean implements Parcelable {
    private Long id;
    private String decId;
    private String url;
    private String width;
    private String height;

    public CardBean(Long id, String decId, String url, String width, String height) {
        this.id = id;
        this.decId = decId;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public CardBean() {
    }

    protected CardBean(Parcel in) {
        this((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {
        @Override
        public CardBean createFromParcel(Parcel in) {
            return new CardBean(in);
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(decId);
        dest.writeString(url);
        dest.writeString(width);
        dest.writeString(height);
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getDecId() { return decId; }
    public void setDecId(String decId) { this.decId = decId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
}
