/*
 * A plain container for three Android-side settings: two boolean switches and a list of
 * ImageQualityConfig entries from the com.belribex package. The booleans default to false and the
 * list to null until their setters run.
 */
package com.fenmevia.belribex.entity;

import com.belribex.belribex.entity.ImageQualityConfig;

import java.util.List;

public class AndroidParamsBean {
    private boolean bitmapNullEnabled;
    private boolean hideOriginPhoto;
    private List<ImageQualityConfig> photoQuality;

    public boolean isBitmapNullEnabled() {
        return bitmapNullEnabled;
    }

    public void setBitmapNullEnabled(boolean bitmapNullEnabled) {
        this.bitmapNullEnabled = bitmapNullEnabled;
    }

    public boolean isHideOriginPhoto() {
        return hideOriginPhoto;
    }

    public void setHideOriginPhoto(boolean hideOriginPhoto) {
        this.hideOriginPhoto = hideOriginPhoto;
    }

    public List<ImageQualityConfig> getPhotoQuality() {
        return photoQuality;
    }

    /**
     * The list reference is stored as passed, so later changes the caller makes to that list show
     * through the getter.
     */
    public void setPhotoQuality(List<ImageQualityConfig> photoQuality) {
        this.photoQuality = photoQuality;
    }

}
