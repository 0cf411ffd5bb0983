package com.fenmevia.belribex.entity;

/** A tool strip entry: label string id and its normal / selected icon drawable ids. */
public class IconItem {
    private int resId;
    private int normalDrawableId;
    private int selectedDrawableId;

    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
    public int getNormalDrawableId() { return normalDrawableId; }
    public void setNormalDrawableId(int normalDrawableId) { this.normalDrawableId = normalDrawableId; }
    public int getSelectedDrawableId() { return selectedDrawableId; }
    public void setSelectedDrawableId(int selectedDrawableId) { this.selectedDrawableId = selectedDrawableId; }
}
