/*
 * Mutable record for one sticker entry. It holds ids, a type, an unlock flag, image and h5 URLs, a
 * local path, and a blend mode kept both as text and as an int. Each setter stores its value
 * unchanged, and nothing keeps the two blend-mode fields in step or checks paths and URLs.
 */
package com.fenmevia.belribex.entity;

public class StickerCacheBean {
    /**
     * Boxed Long, so an entry with no id yet holds null rather than 0.
     */
    private Long id;
    private String stsId;
    private String stype;
    /**
     * Unlock state is kept as a String, not a boolean, so callers compare text values.
     */
    private String isUnlock;
    private String imageUrl;
    private String h5Url;
    private String localPath;
    private String blendMode;
    private String stickerId;
    /**
     * Primitive int, so it reads 0 until set, unlike the String fields, which read null.
     */
    private int blendModeValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStsId() {
        return stsId;
    }

    public void setStsId(String stsId) {
        this.stsId = stsId;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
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

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }
}
