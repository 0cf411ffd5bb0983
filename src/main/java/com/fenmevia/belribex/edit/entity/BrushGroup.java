/*
 * Holds one brush product as a plain serializable record: its category and product IDs, name,
 * thumbnail, unlock and price values, H5 address and the list of BrushItem entries it contains.
 * Every field is a String except the list. The getters and setters only read and assign, with no
 * checks or conversions, so values are stored exactly as they arrive.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;
import java.util.ArrayList;

public final class BrushGroup implements Serializable {

    /**
     * Values that unlockType is meant to hold; they are Strings, so compare them with equals
     * rather than ==.
     */
    public static final String UNLOCK_TYPE_FREE = "1";//免费
    public static final String UNLOCK_TYPE_PAID = "2";//付费

    /**
     * Values for isUnlock, following the 0/1 convention noted on that field.
     */
    public static final String IS_UNLOCK_TRUE = "1";//已解锁
    public static final String IS_UNLOCK_FALSE = "0";//未解锁

    /**
     * Pinned so Java serialization does not rely on a computed UID; changing it makes earlier
     * serialized groups unreadable.
     */
    private static final long serialVersionUID = -1727908345143985535L;
    //类别ID
    private String categoryId;
    //笔刷ID
    private String productId;
    //笔刷名称
    private String name;
    //笔刷缩略图
    private String priview;
    //是否免费（产品是否免费）
    private String unlockType;
    //价格
    private String price;
    //原价
    private String originPrice;
    //是否已解锁（0：未解锁；1：已解锁）
    private String isUnlock;
    //笔刷列表
    private ArrayList<BrushItem> brushList;
    //笔刷h5
    private String h5Url;

    public final String getCategoryId() {
        return this.categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPriview() {
        return this.priview;
    }

    public final void setPriview(String priview) {
        this.priview = priview;
    }

    public final String getUnlockType() {
        return this.unlockType;
    }

    public final void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public final String getPrice() {
        return this.price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getOriginPrice() {
        return this.originPrice;
    }

    public final void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public final String getIsUnlock() {
        return this.isUnlock;
    }

    public final void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public final ArrayList<BrushItem> getBrushList() {
        return this.brushList;
    }

    /**
     * Stores the given list itself, so later changes to it, whether by the caller or through
     * getBrushList, show up in this group.
     */
    public final void setBrushList(ArrayList<BrushItem> brushList) {
        this.brushList = brushList;
    }

    public final String getH5Url() {
        return h5Url;
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

}
