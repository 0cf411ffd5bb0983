/*
 * Serializable record of one halo effect item as listed in a catalogue: its category and product
 * ids, group data, pricing and unlock flags, preview and resource URLs with an MD5, and a blend
 * mode kept both as a string and as an int. Every field is set and read through plain accessors
 * with no validation, and the two blend mode fields are stored independently, so callers must keep
 * them consistent.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;

/**
 * 光晕效果
 *
 */
public class HaloBean implements Serializable {

    /**
     * Pinned so that saved or passed instances still deserialize after compatible edits; changing
     * it makes old serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7587108768969110207L;

    /**
     * Expected values of unlockType; the setter accepts any string, so comparisons should use
     * these constants with equals.
     */
    public static final String UNLOCK_TYPE_FREE = "1";
    public static final String UNLOCK_TYPE_PAID = "2";

    /**
     * Expected values of isUnlock, stored as strings rather than a boolean.
     */
    public static final String IS_UNLOCK_TRUE = "1";
    public static final String IS_UNLOCK_FALSE = "0";

    private String categoryId;
    private String productId;
    private String groupName;
    private String groupPreview;
    private String unlockType;
    /**
     * Both prices are kept as text; this class does no arithmetic or formatting on them.
     */
    private String price;
    private String originPrice;
    private String isUnlock;
    private String h5Url;
    private String haloId;
    private String preview;
    private String wfUrl;
    private String wfMd5;
    // 混合模式
    private String blendMode;
    /**
     * Defaults to 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int blendModeValue;

    /**
     * Explicit false matches the Java default; the accessors below expose it as the localResource
     * bean property.
     */
    private boolean isLocalResource=false;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPreview() {
        return groupPreview;
    }

    public void setGroupPreview(String groupPreview) {
        this.groupPreview = groupPreview;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getHaloId() {
        return haloId;
    }

    public void setHaloId(String haloId) {
        this.haloId = haloId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getWfUrl() {
        return wfUrl;
    }

    public void setWfUrl(String wfUrl) {
        this.wfUrl = wfUrl;
    }

    public String getWfMd5() {
        return wfMd5;
    }

    public void setWfMd5(String wfMd5) {
        this.wfMd5 = wfMd5;
    }

    public String getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public int getBlendModeValue() {
        return blendModeValue;
    }

    public void setBlendModeValue(int blendModeValue) {
        this.blendModeValue = blendModeValue;
    }

    public boolean isLocalResource() {
        return isLocalResource;
    }

    public void setLocalResource(boolean localResource) {
        isLocalResource = localResource;
    }
}
