/*
 * Mutable record for one photo product that pairs a live StickerView reference with pricing,
 * unlock, author, photo, sticker and blend settings. All text values, including price and unlock
 * state, are kept as Strings with no parsing or validation, so callers compare or convert them
 * themselves. The accessors are straight field reads and writes, so the object holds whatever was
 * last set, and fields start null or 0.
 */
package com.fenmevia.belribex.entity;

import com.fenmevia.belribex.widget.StickerView;

public final class PhotoProduct {
    /**
     * Holds the view object itself as passed to the setter, so changes made through the view are
     * seen by anyone reading it here.
     */
    private StickerView hSuperImageView;
    /**
     * price and originPrice are separate strings; nothing here derives one from the other or
     * checks their format.
     */
    private String price;
    private String stype;
    /**
     * A String rather than a boolean, so callers must compare its text instead of testing a flag.
     */
    private String isUnlock;
    private String h5Url;
    private String stsId;
    private String photofrom;
    private String username;
    private String avatar;
    private String productId;
    private String originPrice;
    /**
     * photoId, photoName and photoPath are independent strings, and nothing here ties the path to
     * the id.
     */
    private String photoId;
    private String photoName;
    private String photoPath;
    /**
     * blendMode and blendModeValue are set independently, so changing one does not update the
     * other and callers must keep them consistent.
     */
    private String blendMode;
    private String thumb;
    /**
     * Defaults to 0 until setBlendModeValue is called.
     */
    private int blendModeValue;
    /**
     * stickerId, blendMode, blendModeValue and thumb match same-named fields in StickerDetail, but
     * no copying between the two classes happens here.
     */
    private String stickerId;
    private String time;

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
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

    public final String getH5Url() {
        return this.h5Url;
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public final String getStsId() {
        return this.stsId;
    }

    public final void setStsId(String stsId) {
        this.stsId = stsId;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getPhotofrom() {
        return photofrom;
    }

    public final void setPhotofrom(String photofrom) {
        this.photofrom = photofrom;
    }

    public final StickerView gethSuperImageView() {
        return hSuperImageView;
    }

    public final void sethSuperImageView(StickerView hSuperImageView) {
        this.hSuperImageView = hSuperImageView;
    }

    public final String getPhotoPath() {
        return photoPath;
    }

    public final void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public final String getPhotoId() {
        return photoId;
    }

    public final void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public final String getPhotoName() {
        return photoName;
    }

    public final void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public final String getBlendMode() {
        return blendMode;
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
