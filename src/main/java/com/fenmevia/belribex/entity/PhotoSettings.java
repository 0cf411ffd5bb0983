/*
 * Photo options: a flag for resources that load as null, a flag for the original-photo example,
 * and a list of export quality configs. Both flags default to false until they are set.
 */
package com.fenmevia.belribex.entity;

import com.belribex.belribex.data.ExportConfig;

import java.util.List;

public final class PhotoSettings {

    private boolean bitmapNullEnabled;              //加载资源为null时，设置true
    private boolean hideOriginPhoto;                //是否显示原图示例
    private List<ExportConfig> photoQuality;        //底片质量配置

    public final boolean isBitmapNullEnabled() {
        return bitmapNullEnabled;
    }

    public final void setBitmapNullEnabled(boolean bitmapNullEnabled) {
        this.bitmapNullEnabled = bitmapNullEnabled;
    }

    public final boolean isHideOriginPhoto() {
        return hideOriginPhoto;
    }

    public final void setHideOriginPhoto(boolean hideOriginPhoto) {
        this.hideOriginPhoto = hideOriginPhoto;
    }

    /**
     * Returns the stored list itself, or null when it was never set; callers that change it change
     * this object's state.
     */
    public final List<ExportConfig> getPhotoQuality() {
        return photoQuality;
    }

    public final void setPhotoQuality(List<ExportConfig> photoQuality) {
        this.photoQuality = photoQuality;
    }

}
