/*
 * Describes a canvas background: a colour int, an aspect proportion given as X and Y parts, an
 * optional image path, and flags for how the colour is used. Both constructors tag the bean with
 * resource type "7" and set its category list through WSVipBean. compareTo works only as a
 * same-or-different test on path and proportion.
 */
package com.belribex.belribex.entity.workspace;

import java.io.Serializable;
import java.util.List;

public class WSBackgroundBean extends WSVipBean implements Serializable, Comparable<WSBackgroundBean> {
    private static final long serialVersionUID = 4802877141354247055L;
    private int color;
    private int proportionX;
    private int proportionY;
    private boolean isUseBgColor;
    private boolean isUseDefaultBgColor;
    private String id;
    /**
     * Starts as an empty string rather than null. compareTo can therefore call path.equals without
     * a null check, as long as setPath is never given null.
     */
    private String path = "";
    private boolean isAlreadyUseProportion;

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getProportionX() {
        return this.proportionX;
    }

    public void setProportionX(int proportionX) {
        this.proportionX = proportionX;
    }

    public int getProportionY() {
        return this.proportionY;
    }

    public void setProportionY(int proportionY) {
        this.proportionY = proportionY;
    }

    public boolean isUseBgColor() {
        return this.isUseBgColor;
    }

    public void setUseBgColor(boolean useBgColor) {
        this.isUseBgColor = useBgColor;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUseDefaultBgColor() {
        return this.isUseDefaultBgColor;
    }

    public void setUseDefaultBgColor(boolean useDefaultBgColor) {
        this.isUseDefaultBgColor = useDefaultBgColor;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAlreadyUseProportion() {
        return this.isAlreadyUseProportion;
    }

    public void setAlreadyUseProportion(boolean alreadyUseProportion) {
        this.isAlreadyUseProportion = alreadyUseProportion;
    }

    public WSBackgroundBean(String id, List<String> categoryIdList) {
        this.id = id;
        this.setResourceType("7");
        this.setCategoryIdList(categoryIdList);
    }

    /**
     * Copies every field of this class by value. The category list is whatever reference
     * bean.getCategoryIdList returns.
     */
    public WSBackgroundBean(WSBackgroundBean bean) {
        this.setResourceType("7");
        this.setCategoryIdList(bean.getCategoryIdList());
        this.id = bean.id;
        this.path = bean.path;
        this.color = bean.color;
        this.proportionX = bean.proportionX;
        this.proportionY = bean.proportionY;
        this.isUseBgColor = bean.isUseBgColor;
        this.isUseDefaultBgColor = bean.isUseDefaultBgColor;
        this.isAlreadyUseProportion = bean.isAlreadyUseProportion;
    }

    /**
     * Returns 1 for null, a different path or a different proportion, and 0 otherwise; colour and
     * the three flags are ignored. For example, two beans with path "" and proportion 1 by 1 but
     * different colours compare as 0, while 4 by 3 against 3 by 4 gives 1. It never returns a
     * negative value, so it does not define an ordering.
     */
    public int compareTo(WSBackgroundBean bean) {
        if (bean == null || !this.path.equals(bean.path) || this.proportionX != bean.proportionX || this.proportionY != bean.proportionY) {
            return 1;
        }
        return 0;
    }
}
