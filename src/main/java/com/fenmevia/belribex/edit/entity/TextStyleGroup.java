/*
 * Holds one text style group: identifiers, a name, preview, pricing and unlock fields kept as raw
 * strings, an optional web URL, and the TextStyleItem entries the group contains. Each member is a
 * plain getter or setter that stores or returns the value unchanged.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;
import java.util.List;

public final class TextStyleGroup implements Serializable {

    /**
     * Fixed serialization id; a different id makes earlier serialized groups fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 900136272563839713L;
    private String categoryId;
    private String productId;
    private String name;
    private String priview;
    private String unlockType;
    private String price;
    private String originPrice;
    /**
     * isUnlock, price and originPrice are strings, not boolean or numeric values; no parsing
     * happens in this class.
     */
    private String isUnlock;
    /**
     * Stored and returned by reference, so the group and whoever set or read the list share one
     * instance; null until set.
     */
    private List<TextStyleItem> textList;
    private String h5Url;

    public final String getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPriview() {
        return priview;
    }

    public final void setPriview(String priview) {
        this.priview = priview;
    }

    public final String getUnlockType() {
        return unlockType;
    }

    public final void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public final String getPrice() {
        return price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getOriginPrice() {
        return originPrice;
    }

    public final void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public final String getIsUnlock() {
        return isUnlock;
    }

    public final void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public final List<TextStyleItem> getTextList() {
        return textList;
    }

    public final void setTextList(List<TextStyleItem> textList) {
        this.textList = textList;
    }

    public final String getH5Url() {
        return h5Url;
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }
}
