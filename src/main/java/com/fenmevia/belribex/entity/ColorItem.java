/*
 * Selectable color swatch state: an int color plus select, lock, divider and smart-color flags,
 * all false after construction.
 */
package com.fenmevia.belribex.entity;

public class ColorItem {
    /**
     * These fields are public and can be written directly as well as through the setters, so both
     * paths change the same value.
     */
    public int color;
    public boolean isSelect;
    public boolean isLock;
    public boolean isShowDivider;
    /**
     * Unlike the other flags, this one is private and reachable only through isSmartColor and
     * setSmartColor.
     */
    private boolean isSmartColor;

    public boolean isSmartColor() {
        return isSmartColor;
    }

    public void setSmartColor(boolean smartColor) {
        isSmartColor = smartColor;
    }

    public boolean isShowDivider() {
        return isShowDivider;
    }

    public void setShowDivider(boolean showDivider) {
        isShowDivider = showDivider;
    }

    public boolean isLock() {
        return this.isLock;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public ColorItem(int color) {
        this.color = color;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
