package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A Discover category tab (discover/home "category"); type and itemId are the list query. */
public class Category implements Parcelable {
    private String type;
    private String itemId;
    private String categoryName;

    public Category() {
    }

    protected Category(Parcel in) {
        type = in.readString();
        itemId = in.readString();
        categoryName = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(itemId);
        dest.writeString(categoryName);
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
}
