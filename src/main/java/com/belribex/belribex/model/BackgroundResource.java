/*
 * Holds a background's path, color, an X:Y proportion and three flags, and tags itself as resource
 * type "7" in both constructors. The copy constructor duplicates all fields, and compareTo serves
 * as a match test on path and proportion rather than as an ordering.
 */
package com.belribex.belribex.model;

import java.io.Serializable;
import java.util.List;

public final class BackgroundResource extends BaseResource implements Serializable, Comparable<BackgroundResource> {
    private static final long serialVersionUID = 4802877141354247055L;
    private static final String TYPE_BACKGROUND = "7";
    private int color;
    private String id;
    /**
     * path starts as an empty string rather than null, so compareTo can call equals on it for a
     * fresh instance.
     */
    private String path = "";
    private int proportionX;
    private int proportionY;
    private boolean isUseBgColor;
    private boolean isUseDefaultBgColor;
    private boolean isAlreadyUseProportion;

    public BackgroundResource(String id, List<String> list) {
        this.id = id;
        setResourceType(TYPE_BACKGROUND);
        setCategoryIdList(list);
    }

    /**
     * Type and category list go through the base-class setters, and the category list is handed on
     * exactly as the source returns it; every other field is copied directly.
     */
    public BackgroundResource(BackgroundResource backgroundResource) {
        setResourceType(TYPE_BACKGROUND);
        setCategoryIdList(backgroundResource.getCategoryIdList());
        this.id = backgroundResource.id;
        this.path = backgroundResource.path;
        this.color = backgroundResource.color;
        this.proportionX = backgroundResource.proportionX;
        this.proportionY = backgroundResource.proportionY;
        this.isUseBgColor = backgroundResource.isUseBgColor;
        this.isUseDefaultBgColor = backgroundResource.isUseDefaultBgColor;
        this.isAlreadyUseProportion = backgroundResource.isAlreadyUseProportion;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getProportionX() {
        return this.proportionX;
    }

    public final void setProportionX(int proportionX) {
        this.proportionX = proportionX;
    }

    public final int getProportionY() {
        return this.proportionY;
    }

    public final void setProportionY(int proportionY) {
        this.proportionY = proportionY;
    }

    public final boolean isUseBgColor() {
        return this.isUseBgColor;
    }

    public final void setUseBgColor(boolean isUseBgColor) {
        this.isUseBgColor = isUseBgColor;
    }

    public final boolean isUseDefaultBgColor() {
        return this.isUseDefaultBgColor;
    }

    public final void setUseDefaultBgColor(boolean isUseDefaultBgColor) {
        this.isUseDefaultBgColor = isUseDefaultBgColor;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final boolean isAlreadyUseProportion() {
        return this.isAlreadyUseProportion;
    }

    public final void setAlreadyUseProportion(boolean isAlreadyUseProportion) {
        this.isAlreadyUseProportion = isAlreadyUseProportion;
    }

    /**
     * Returns 0 only when the other resource is non-null and has an equal path and the same
     * proportionX and proportionY, otherwise 1. It never yields a negative value, so it works as a
     * match test, not a sort order. Color and the flags are ignored: two resources with path ""
     * and proportion 1:1 but different colors give 0.
     */
    @Override
    public final int compareTo(BackgroundResource backgroundResource) {
        return (backgroundResource == null || !this.path.equals(backgroundResource.path) || this.proportionX != backgroundResource.proportionX || this.proportionY != backgroundResource.proportionY) ? 1 : 0;
    }
}
