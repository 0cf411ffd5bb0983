package com.fenmevia.belribex.edit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A material bundle to pay for in one order (pay/bundle link or the VIP product panel). */
public class MultiPayProduct implements Parcelable {
    private String id;
    private String type;
    private String name;
    private String preview;
    private String price;
    private String originPrice;
    private List<String> subProductIds;

    public MultiPayProduct() {
    }

    protected MultiPayProduct(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        preview = in.readString();
        price = in.readString();
        originPrice = in.readString();
        subProductIds = in.createStringArrayList();
    }

    public static final Creator<MultiPayProduct> CREATOR = new Creator<MultiPayProduct>() {
        @Override
        public MultiPayProduct createFromParcel(Parcel in) {
            return new MultiPayProduct(in);
        }

        @Override
        public MultiPayProduct[] newArray(int size) {
            return new MultiPayProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(preview);
        dest.writeString(price);
        dest.writeString(originPrice);
        dest.writeStringList(subProductIds);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPreview() { return preview; }
    public void setPreview(String preview) { this.preview = preview; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getOriginPrice() { return originPrice; }
    public void setOriginPrice(String originPrice) { this.originPrice = originPrice; }
    public List<String> getSubProductIds() { return subProductIds; }
    public void setSubProductIds(List<String> subProductIds) { this.subProductIds = subProductIds; }
}
