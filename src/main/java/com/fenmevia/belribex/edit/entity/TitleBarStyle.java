/*
 * Plain holder for four title bar settings: a back icon location, an H5 title bar display value,
 * and background and text colors. Each is an unparsed string stored and returned as-is, with no
 * validation, so a color reaches callers exactly as it was set, and any value left unset is null.
 */
package com.fenmevia.belribex.edit.entity;

/**
 * 标题栏属性配置
 */
public class TitleBarStyle {

    /**
     * 返回按钮的图标地址
     */
    private String backIcon;

    /**
     * H5标题栏显示属性
     */
    private String h5TitleBar;

    /**
     * 标题栏显示背景颜色。
     */
    private String titleBarBgColor;

    /**
     * 标题栏显示文字颜色
     */
    private String titleBarTextColor;


    /**
     * 返回按钮的图标地址
     */
    public String getBackIcon() {
        return backIcon;
    }

    public void setBackIcon(String backIcon) {
        this.backIcon = backIcon;
    }

    /**
     * 标题栏显示样式
     */
    public String getH5TitleBar() {
        return h5TitleBar;
    }

    public void setH5TitleBar(String h5TitleBar) {
        this.h5TitleBar = h5TitleBar;
    }

    /**
     * 标题栏显示背景颜色
     */
    public String getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public void setTitleBarBgColor(String titleBarBgColor) {
        this.titleBarBgColor = titleBarBgColor;
    }

    /**
     * 标题栏显示文字颜色
     */
    public String getTitleBarTextColor() {
        return titleBarTextColor;
    }

    public void setTitleBarTextColor(String titleBarTextColor) {
        this.titleBarTextColor = titleBarTextColor;
    }
}
