/*
 * Holds one sticker's data as a mutable bean: a nullable Long id, stsId and stickerId strings,
 * stype and isUnlock strings, an image URL and a local path, a blend mode in text and int form,
 * and an h5Url string.
 */
package com.fenmevia.belribex.entity;

public final class StickerInfo {
    /**
     * id is a boxed Long, so it can be null, and it is separate from stsId and stickerId; setting
     * one leaves the others alone.
     */
    private Long id;
    private String stsId;
    private String stype;
    private String isUnlock;
    private String imageUrl;
    /**
     * localPath and imageUrl are independent; nothing here fills one from the other.
     */
    private String localPath;
    private String blendMode;
    /**
     * blendModeValue is stored next to the blendMode text, but the two setters are independent, so
     * callers must keep them in step.
     */
    private int blendModeValue;
    private String h5Url;
    private String stickerId;


    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getStsId() {
        return this.stsId;
    }

    public final void setStsId(String stsId) {
        this.stsId = stsId;
    }

    public final String getStype() {
        return this.stype;
    }

    public final void setStype(String stype) {
        this.stype = stype;
    }

    public final String getIsUnlock() {
        return this.isUnlock;
    }

    public final void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getLocalPath() {
        return this.localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final String getBlendMode() {
        return this.blendMode;
    }

    public final void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public final int getBlendModeValue() {
        return this.blendModeValue;
    }

    public final void setBlendModeValue(int blendModeValue) {
        this.blendModeValue = blendModeValue;
    }

    public final String getH5Url() {
        return this.h5Url;
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }



    public final String getStickerId() {
        return this.stickerId;
    }

    public final void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

}
