/*
 * Mutable holder for one filter setting: an id, an intensity, a LUT file path, and a blend file
 * path with an int blend mode. It has no logic, and each field keeps its Java default (null or
 * zero) until its setter runs.
 */
package com.belribex.belribex.entity;

public class FXFilterBean {
    private String id;
    private float intensity;
    private String lutPath;
    private String blendPath;
    private int blendMode;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getIntensity() {
        return this.intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getLutPath() {
        return this.lutPath;
    }

    public void setLutPath(String lutPath) {
        this.lutPath = lutPath;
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
}
