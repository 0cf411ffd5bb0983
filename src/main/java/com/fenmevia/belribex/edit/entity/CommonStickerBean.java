/*
 * A Serializable data holder for one sticker: resource type, category id, image type, unlock
 * state, image URL, blend mode (as a string and as an int code) and sticker id. Getters and
 * setters pass values through without checks. resourceType starts as "1" and blendModeValue as 1;
 * every other field starts null.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;

public class CommonStickerBean implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 9052972471695239735L;
    /*
     * 资源类型： 默认给1
     */
    private String resourceType = "1";
    /*
     * 贴图所属分类ID
     */
    private String categoryId;
    /*
     * 图片类型
     */
    private String stype;
    /*
     * 解锁状态
     */
    private String isUnlock;
    /*
     * 图片地址
     */
    private String url;
    /*
     * blendMode的枚举值
     */
    private String blendMode;
    /*
     * 自定义枚举值
     */
    private int blendModeValue = 1;
    /*
     * 贴图id
     */
    private String stickerId;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBlendMode() {
        return blendMode;
    }

    /**
     * Leaves blendModeValue untouched, and setBlendModeValue leaves blendMode untouched; the two
     * are independent fields.
     */
    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public int getBlendModeValue() {
        return blendModeValue;
    }

    public void setBlendModeValue(int blendModeValue) {
        this.blendModeValue = blendModeValue;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }
}
