/*
 * Holds a resource's id, name, lutPath and intensity, along with blend settings (path, mode, fill
 * type) and the hasLut and hasBlend flags, and tags itself as resource type "2" in both
 * constructors. A transient BaseSticker link rides along, and compareTo matches on id and
 * intensity alone.
 */
package com.belribex.belribex.model;

import com.belribex.belribex.view.BaseSticker;

import java.io.Serializable;
import java.util.List;

public final class LutResource extends BaseLayer implements Serializable, Comparable<LutResource> {
    private static final long serialVersionUID = -1901993540296108833L;
    /**
     * Blend mode and fill type are plain ints starting at 0; what each value selects is decided by
     * the code that reads them.
     */
    private int blendFillType;
    private int blendMode;
    private boolean hasBlend;
    private boolean hasLut;
    private String blendPath;
    /**
     * element is transient, so it is dropped when the object is serialized and comes back null
     * after deserialization, while the other fields survive.
     */
    private transient BaseSticker element;
    /**
     * id starts as an empty string so compareTo can call equals on it before setId is used.
     */
    private String id = "";
    private String name;
    private String lutPath;
    private float intensity;

    public LutResource(List<String> list) {
        setResourceType("2");
        setCategoryIdList(list);
    }

    public LutResource(LutResource lutResource) {
        setResourceType("2");
        setCategoryIdList(lutResource.getCategoryIdList());
        this.id = lutResource.id;
        this.name = lutResource.name;
        this.lutPath = lutResource.lutPath;
        this.intensity = lutResource.intensity;
        this.blendPath = lutResource.blendPath;
        this.blendMode = lutResource.blendMode;
        this.blendFillType = lutResource.blendFillType;
        this.hasBlend = lutResource.hasBlend;
        this.hasLut = lutResource.hasLut;
        // The sticker is shared, not cloned, so both copies point to the same BaseSticker
        // instance.
        this.element = lutResource.element;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getLutPath() {
        return this.lutPath;
    }

    public final void setLutPath(String lutPath) {
        this.lutPath = lutPath;
    }

    public final float getIntensity() {
        return this.intensity;
    }

    public final void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public final String getBlendPath() {
        return this.blendPath;
    }

    public final void setBlendPath(String blendPath) {
        this.blendPath = blendPath;
    }

    public final int getBlendMode() {
        return this.blendMode;
    }

    public final void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public final int getBlendFillType() {
        return this.blendFillType;
    }

    public final void setBlendFillType(int blendFillType) {
        this.blendFillType = blendFillType;
    }

    public final boolean isHasBlend() {
        return this.hasBlend;
    }

    public final void setHasBlend(boolean hasBlend) {
        this.hasBlend = hasBlend;
    }

    public final boolean isHasLut() {
        return this.hasLut;
    }

    public final void setHasLut(boolean hasLut) {
        this.hasLut = hasLut;
    }

    public final BaseSticker getElement() {
        return this.element;
    }

    public final void setElement(BaseSticker baseSticker) {
        this.element = baseSticker;
    }

    /**
     * Returns 0 only for a non-null resource with an equal id and exactly equal intensity,
     * otherwise 1. Name, paths, blend settings and flags are ignored, so id "a" at 0.5 matches
     * another "a" at 0.5 even when their blend paths differ.
     */
    @Override
    public final int compareTo(LutResource lutResource) {
        return (lutResource == null || !this.id.equals(lutResource.id) || this.intensity != lutResource.intensity) ? 1 : 0;
    }
}
