/*
 * Describes one overlay resource that can be unlocked and downloaded. It holds the category,
 * product and group data it shares with its group, its own ID and preview, the file URL and MD5,
 * and a blend mode stored both as a name and as an int. It is a plain serializable record whose
 * getters and setters only read and assign. Because of that, the two blend mode fields are stored
 * independently and nothing keeps them consistent.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;

public final class OverlayItem implements Serializable {

    /**
     * String codes for unlockType, the same values BrushGroup and BrushItem use; compare them with
     * equals.
     */
    public static final String UNLOCK_TYPE_FREE = "1";//免费
    public static final String UNLOCK_TYPE_PAID = "2";//付费

    /**
     * String codes for isUnlock, as described on that field.
     */
    public static final String IS_UNLOCK_TRUE = "1";//已解锁
    public static final String IS_UNLOCK_FALSE = "0";//未解锁

    /**
     * Pinned serialization UID; changing it makes previously serialized overlays fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7587108768969110207L;
    //类别id
    private String categoryId;
    //产品id
    private String productId;
    //组名称
    private String groupName;
    //组预览图
    private String groupPreview;
    //是否免费（产品是否免费）
    private String unlockType;
    //价格
    private String price;
    //原价
    private String originPrice;
    //是否已解锁（0：未解锁；1：已解锁）
    private String isUnlock;
    //h5地址
    private String h5Url;
    /**
     * Identifies this overlay, while productId and categoryId describe its group.
     */
    private String haloId;
    //预览图url
    private String preview;
    //文件下载地址
    private String wfUrl;
    //文件md5
    private String wfMd5;
    //混合模式
    private String blendMode;
    //混合模式值
    private int blendModeValue;

    /**
     * False for every new instance; only setLocalResource changes it.
     */
    private boolean isLocalResource = false;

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

    public final String getGroupName() {
        return groupName;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final String getGroupPreview() {
        return groupPreview;
    }

    public final void setGroupPreview(String groupPreview) {
        this.groupPreview = groupPreview;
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

    public final String getH5Url() {
        return h5Url;
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public final String getHaloId() {
        return haloId;
    }

    public final void setHaloId(String haloId) {
        this.haloId = haloId;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final String getWfUrl() {
        return wfUrl;
    }

    public final void setWfUrl(String wfUrl) {
        this.wfUrl = wfUrl;
    }

    public final String getWfMd5() {
        return wfMd5;
    }

    public final void setWfMd5(String wfMd5) {
        this.wfMd5 = wfMd5;
    }

    public final String getBlendMode() {
        return blendMode;
    }

    public final void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public final int getBlendModeValue() {
        return blendModeValue;
    }

    /**
     * Writes only the int value and leaves blendMode untouched, so set both when the mode changes.
     */
    public final void setBlendModeValue(int value) {
        this.blendModeValue = value;
    }

    public final boolean isLocalResource() {
        return this.isLocalResource;
    }

    public final void setLocalResource(boolean b) {
        this.isLocalResource = b;
    }

}
