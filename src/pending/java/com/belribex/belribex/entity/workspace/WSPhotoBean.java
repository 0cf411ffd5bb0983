/*
 * Describes a photo layer: an image path, a visibility flag and a placeholder flag on top of
 * WSMatrixBean's transform state, with copy and compare support.
 */
package com.belribex.belribex.entity.workspace;

import android.text.TextUtils;

import java.io.Serializable;

public class WSPhotoBean extends WSMatrixBean implements Serializable, Comparable<WSPhotoBean> {
    private static final long serialVersionUID = 8110728960754271493L;
    private String path;
    private boolean visible = true;
    private boolean isPlaceholder = false;

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isPlaceholder() {
        return this.isPlaceholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.isPlaceholder = placeholder;
    }

    public WSPhotoBean() {
    }

    public WSPhotoBean(WSPhotoBean bean) {
        super(bean);
        this.path = bean.path;
        this.visible = bean.visible;
        this.isPlaceholder = bean.isPlaceholder;
    }

    /**
     * Returns 0 only when the paths are equal and non-empty, matrixCompareTo from WSMatrixBean
     * reports a match, and both flags agree; otherwise it returns 1. This bean's path must be
     * non-null, because equals is called on it.
     */
    public int compareTo(WSPhotoBean bean) {
        if (bean == null || !this.path.equals(bean.path) || TextUtils.isEmpty(bean.path) || !matrixCompareTo(bean) || this.visible != bean.visible || this.isPlaceholder != bean.isPlaceholder) {
            return 1;
        }
        return 0;
    }
}
