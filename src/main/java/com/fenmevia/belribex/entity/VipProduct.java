package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A VIP plan (vip/product, user/vipPageBanner "productList"); isDefault marks the preselected one. */
public class VipProduct implements Parcelable {
    private String productId;
    private String title;
    private String price;
    private String originalPrice;
    private String months;
    private String days;
    private String limited_time;
    private boolean isDefault;

    public VipProduct() {
    }

    protected VipProduct(Parcel in) {
        productId = in.readString();
        title = in.readString();
        price = in.readString();
        originalPrice = in.readString();
        months = in.readString();
        days = in.readString();
        limited_time = in.readString();
        isDefault = in.readByte() != 0;
    }

    public static final Creator<VipProduct> CREATOR = new Creator<VipProduct>() {
        @Override
        public VipProduct createFromParcel(Parcel in) {
            return new VipProduct(in);
        }

        @Override
        public VipProduct[] newArray(int size) {
            return new VipProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(originalPrice);
        dest.writeString(months);
        dest.writeString(days);
        dest.writeString(limited_time);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getOriginalPrice() { return originalPrice; }
    public void setOriginalPrice(String originalPrice) { this.originalPrice = originalPrice; }
    public String getMonths() { return months; }
    public void setMonths(String months) { this.months = months; }
    public String getDays() { return days; }
    public void setDays(String days) { this.days = days; }
    public String getLimited_time() { return limited_time; }
    public void setLimited_time(String limited_time) { this.limited_time = limited_time; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
}
