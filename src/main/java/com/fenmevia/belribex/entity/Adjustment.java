/*
 * A mutable holder for one image adjustment option. It keeps a mode code, three int ids, a float
 * intensity and a double-end flag. Every setter stores its argument unchanged and every getter
 * returns the stored field, so no value is checked, clamped or derived here.
 */
package com.fenmevia.belribex.entity;

/**
 * 描述: 调节
 */

public class Adjustment {
    /**
     * The mode codes are consecutive ints from 0 to 11. setMode takes any int and does not compare
     * it with these constants, so an out-of-range mode is stored silently.
     */
    public final static int NONE = 0;
    public final static int AUTO = 1;
    public final static int BRIGHTNESS = 2;
    public final static int CONTRAST = 3;
    public final static int STRUCTURE = 4;
    public final static int TEMPERATURE = 5;
    public final static int SATURATION = 6;
    public final static int SHARPEN = 7;
    public final static int SHADOW = 8;
    public final static int VIGNETTE = 9;
    public final static int ABERRATION = 10;
    public final static int BEAUTIFY = 11;
    private int selectedDrawableId;
    private int normalDrawableId;
    private int resId;
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * No range is enforced: negative values, values above one and NaN are all kept as given.
     */
    private float intensity;

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
    public int getSelectedDrawableId() {
        return selectedDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }
    /**
     * This class never reads the flag together with intensity; whatever uses both must combine
     * them itself.
     */
    private boolean isDoubleEndIntensity;

    public boolean isDoubleEndIntensity() {
        return isDoubleEndIntensity;
    }

    public void setDoubleEndIntensity(boolean doubleEndIntensity) {
        isDoubleEndIntensity = doubleEndIntensity;
    }
}
