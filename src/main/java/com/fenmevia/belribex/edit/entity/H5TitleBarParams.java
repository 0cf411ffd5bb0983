/*
 * Mutable holder for the four string settings of an H5 title bar (back icon, bar value, background
 * colour and text colour), each reached only through its own getter and setter.
 */
package com.fenmevia.belribex.edit.entity;

/**
 * H5 标题栏参数修改
 *
 */
public class H5TitleBarParams {

    private String backIcon;
    private String h5TitleBar;
    /**
     * Colours stay raw strings; no parsing or checking happens here, so null or malformed values
     * pass through unchanged.
     */
    private String titleBarBgColor;
    private String titleBarTextColor;

    public String getBackIcon() {
        return backIcon;
    }

    public void setBackIcon(String backIcon) {
        this.backIcon = backIcon;
    }

    public String getH5TitleBar() {
        return h5TitleBar;
    }

    public void setH5TitleBar(String h5TitleBar) {
        this.h5TitleBar = h5TitleBar;
    }

    public String getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public void setTitleBarBgColor(String titleBarBgColor) {
        this.titleBarBgColor = titleBarBgColor;
    }

    public String getTitleBarTextColor() {
        return titleBarTextColor;
    }

    public void setTitleBarTextColor(String titleBarTextColor) {
        this.titleBarTextColor = titleBarTextColor;
    }
}
