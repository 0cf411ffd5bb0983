/*
 * Plain mutable record of one sticker: a numeric id, an image reference, an archive URL with its
 * MD5, an unlock flag string and a web URL; unlike the other entities here it is not Serializable
 * and implements no download interface.
 */
package com.fenmevia.belribex.edit.entity;

public final class StickerItem {

    /**
     * An int, so an unset id reads as 0 rather than null.
     */
    private int stickerId;

    private String image;

    private String zipUrl;

    private String md5;

    private String isUnlock;

    private String h5Url;

    public final int getStickerId() {
        return stickerId;
    }

    public final void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public final String getImage() {
        return image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getZipUrl() {
        return zipUrl;
    }

    public final void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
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
}
