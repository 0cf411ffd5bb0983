/*
 * Describes one sticker: its category, id, tag, unlock flag, URL and blend settings, all strings
 * except the integer blend value. resourceType starts as "1" and blendModeValue as 1; every other
 * field stays null until set.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;

/**
 * 动画贴纸资源描述
 * <p/>
 * stype:贴纸的标签
 * isUnlock:是否解锁，1是解锁，0未解锁
 * url:路径
 * categoryId:所属类别id.
 */
public final class StickerInfo implements Serializable {
    private static final long serialVersionUID = 9052972471695239735L;
    /**
     * 动画贴纸默认贴纸类型
     */
    private String resourceType = "1";

    private String categoryId;
    private String stickerId;
    private String stype;
    /**
     * Kept as a string code, not a boolean.
     */
    private String isUnlock;
    private String url;
    /**
     * blendMode and blendModeValue are separate fields; nothing here derives one from the other.
     */
    private String blendMode;
    /**
     * Starts at 1 even while blendMode is still null.
     */
    private int blendModeValue = 1;

    public final String getResourceType() {
        return resourceType;
    }

    public final void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public final String getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final String getStype() {
        return stype;
    }

    public final void setStype(String stype) {
        this.stype = stype;
    }

    public final String getIsUnlock() {
        return isUnlock;
    }

    public final void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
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

    public final void setBlendModeValue(int blendModeValue) {
        this.blendModeValue = blendModeValue;
    }

    public final String getStickerId() {
        return stickerId;
    }

    public final void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }
}
