/*
 * One sticker variant: sid, image and thumb strings, an isBasicColor flag kept as text, and blend
 * settings held both as a blendMode string and an int blendModeValue.
 */
package com.fenmevia.belribex.entity;

public final class StickerDetail {
    private String sid;
    private String image;
    private String thumb;
    /**
     * Kept as a String, so callers test its text rather than a boolean.
     */
    private String isBasicColor;
    private String blendMode;
    /**
     * Independent of blendMode and 0 until set; neither setter updates the other.
     */
    private int blendModeValue;
    /**
     * sid and stickerId are separate fields with separate setters.
     */
    private String stickerId;

    public final String getSid() {
        return sid;
    }

    public final void setSid(String sid) {
        this.sid = sid;
    }

    public final String getImage() {
        return image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final String getIsBasicColor() {
        return this.isBasicColor;
    }

    public final void setIsBasicColor(String isBasicColor) {
        this.isBasicColor = isBasicColor;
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

    public final String getStickerId() {
        return this.stickerId;
    }

    public final void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }
}
