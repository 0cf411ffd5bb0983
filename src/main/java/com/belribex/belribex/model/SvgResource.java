/*
 * Holds an SVG resource's path, id, color array and visibility, and tags itself as resource type
 * "6". Two transient fields, a BaseSticker link and a save path, are lost on serialization but
 * kept by the copy constructor. compareTo serves as a match test on path, visibility and the first
 * four color entries.
 */
package com.belribex.belribex.model;

import android.text.TextUtils;

import com.belribex.belribex.view.BaseSticker;

import java.io.Serializable;
import java.util.List;

public final class SvgResource extends BaseLayer implements Serializable, Comparable<SvgResource> {
    private static final long serialVersionUID = -4793736290990869950L;
    private static final String TYPE_SVG = "6";
    private float[] color;
    private String id;
    private transient BaseSticker element;
    private transient String savePath;
    private String svgPath;
    private boolean visible = true;

    public SvgResource(List<String> list) {
        setResourceType(TYPE_SVG);
        setCategoryIdList(list);
    }

    public SvgResource(SvgResource svgResource) {
        // Unlike the list constructor, this one passes the source to the BaseLayer copy
        // constructor, then sets the type and category list again here.
        super(svgResource);
        setResourceType(TYPE_SVG);
        setCategoryIdList(svgResource.getCategoryIdList());
        this.svgPath = svgResource.svgPath;
        this.id = svgResource.id;
        this.visible = svgResource.visible;
        // The source's color must be non-null, since its length is read; the array is copied entry
        // by entry so the two resources do not share it.
        this.color = new float[svgResource.color.length];
        this.element = svgResource.element;
        for (int i = 0; i < svgResource.color.length; i++) {
            this.color[i] = svgResource.color[i];
        }
        this.savePath = svgResource.savePath;
    }

    public final String getSvgPath() {
        return this.svgPath;
    }

    public final void setSvgPath(String svgPath) {
        this.svgPath = svgPath;
    }

    public final float[] getColor() {
        return this.color;
    }

    /**
     * Stores the given array itself, so later edits by the caller change this resource's color.
     */
    public final void setColor(float[] color) {
        this.color = color;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final BaseSticker getElement() {
        return this.element;
    }

    public final void setElement(BaseSticker baseSticker) {
        this.element = baseSticker;
    }

    public final String getSavePath() {
        return this.savePath;
    }

    public final void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Returns -1 when the other is null, either path is empty, either color array is null or
     * shorter than four, the paths differ or visibility differs. It returns 0 only when the first
     * four color entries also match; id, element and savePath are ignored.
     */
    @Override
    public final int compareTo(SvgResource svgResource) {
        if (svgResource == null || TextUtils.isEmpty(this.svgPath) || TextUtils.isEmpty(svgResource.svgPath) || this.color == null || this.color.length < 4 || svgResource.color == null || svgResource.color.length < 4 || !this.svgPath.equals(svgResource.svgPath) || this.visible != svgResource.visible) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            if (this.color[i] != svgResource.color[i]) {
                return -1;
            }
        }
        return 0;
    }
}
