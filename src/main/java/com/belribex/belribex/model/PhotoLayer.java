/*
 * Holds the template's photo layer on top of the inherited BaseLayer data: an image path, a
 * visibility flag and a placeholder flag. It can be copied field by field and serialized. Its
 * compareTo is a same-or-different test that returns only 0 or 1, not an ordering.
 */
package com.belribex.belribex.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class PhotoLayer extends BaseLayer implements Serializable, Comparable<PhotoLayer> {

    private static final long serialVersionUID = 8110728960754271493L;
    private String path;
    private boolean visible = true; // 是否可见
    private boolean isPlaceholder = false; // 是否占位图 默认false

    public PhotoLayer() {

    }

    public PhotoLayer(PhotoLayer photo) {
        super(photo);
        path = photo.path;
        visible = photo.visible;
        isPlaceholder = photo.isPlaceholder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public void setPlaceholder(boolean placeholder) {
        isPlaceholder = placeholder;
    }

    @Override
    public int compareTo(PhotoLayer photoLayer) {
        if (photoLayer == null
                || !TextUtils.equals(path, photoLayer.path)
                || TextUtils.isEmpty(photoLayer.path)
                || !matrixCompareTo(photoLayer)
                || visible != photoLayer.visible
                || isPlaceholder != photoLayer.isPlaceholder) {
            return 1;
        }
        return 0;
    }

}
