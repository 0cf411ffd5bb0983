/*
 * Records the filter applied to the whole image: its id and name, a LUT path with an intensity, an
 * optional blend image with a mode and fill type, and flags for whether a LUT and a blend are
 * present. Both constructors tag the bean as resource type "2" and set its category list.
 * compareTo treats two filters as the same only by id and intensity.
 */
package com.belribex.belribex.entity.workspace;

import com.fenmevia.belribex.bpj;

import java.io.Serializable;
import java.util.List;

public class WSGlobalFilterBean extends WSMatrixBean implements Serializable, Comparable<WSGlobalFilterBean> {
    private static final long serialVersionUID = -1901993540296108833L;
    /**
     * Defaults to an empty string, so compareTo can call id.equals without a null check as long as
     * setId is never given null.
     */
    private String id = "";
    private String name;
    private String lutPath;
    private float intensity;
    private String blendPath;
    private int blendMode;
    private int blendFillType;
    private boolean hasBlend;
    // 是否包含LUT资源
    private boolean hasLut;
    /**
     * Transient, so it is not serialized and is null after deserialization. The copy constructor
     * shares the same object rather than duplicating it.
     */
    private transient bpj element;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLutPath() {
        return this.lutPath;
    }

    public void setLutPath(String lutPath) {
        this.lutPath = lutPath;
    }

    public float getIntensity() {
        return this.intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getBlendPath() {
        return this.blendPath;
    }

    public void setBlendPath(String blendPath) {
        this.blendPath = blendPath;
    }

    public int getBlendMode() {
        return this.blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public int getBlendFillType() {
        return this.blendFillType;
    }

    public void setBlendFillType(int blendFillType) {
        this.blendFillType = blendFillType;
    }

    public boolean isHasBlend() {
        return this.hasBlend;
    }

    public void setHasBlend(boolean hasBlend) {
        this.hasBlend = hasBlend;
    }

    public boolean isHasLut() {
        return this.hasLut;
    }

    public void setHasLut(boolean hasLut) {
        this.hasLut = hasLut;
    }

    public bpj getElement() {
        return this.element;
    }

    public void setElement(bpj element) {
        this.element = element;
    }

    public WSGlobalFilterBean(List<String> categoryIdList) {
        this.setResourceType("2");
        this.setCategoryIdList(categoryIdList);
    }

    public WSGlobalFilterBean(WSGlobalFilterBean bean) {
        this.setResourceType("2");
        this.setCategoryIdList(bean.getCategoryIdList());
        this.id = bean.id;
        this.name = bean.name;
        this.lutPath = bean.lutPath;
        this.intensity = bean.intensity;
        this.blendPath = bean.blendPath;
        this.blendMode = bean.blendMode;
        this.blendFillType = bean.blendFillType;
        this.hasBlend = bean.hasBlend;
        this.hasLut = bean.hasLut;
        this.element = bean.element;
    }

    /**
     * Returns 1 for null, a different id or a different intensity, and 0 otherwise; the LUT, blend
     * and flag fields are not checked. For example, two beans with id "" and intensity 0.5 compare
     * as 0 even if only one has a LUT path, while intensity 0.5 against 0.8 gives 1.
     */
    public int compareTo(WSGlobalFilterBean bean) {
        if (bean == null || !this.id.equals(bean.id) || this.intensity != bean.intensity) {
            return 1;
        }
        return 0;
    }
}
