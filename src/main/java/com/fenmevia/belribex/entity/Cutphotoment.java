/*
 * A holder for three int ids, a selected-state drawable id, a normal-state drawable id and a
 * resource id. It has no mode, intensity or flag fields. The getters return exactly what the
 * setters stored, and unset ids read as 0.
 */
package com.fenmevia.belribex.entity;

public class Cutphotoment {

    private int selectedDrawableId;
    private int normalDrawableId;
    private int resId;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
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

}
