/*
 * Plain holder for a stroke style: a thumbnail, an integer type, minimum, maximum and default
 * widths, a color, a fixed color, a fixed line position and a fixed line percentage. The setters
 * store values as given, with no checks between them.
 */
package com.fenmevia.belribex.edit.entity;

public final class StrokeStyle {
    private String thumb;
    private int type;
    /**
     * Nothing enforces min <= default <= max; all three widths are independent ints.
     */
    private int minStrokeWidth;
    private int maxStrokeWidth;
    private int defaultStrokeWidth;
    private String color;
    private String fixedColor;
    private int fixedLinePosition;
    /**
     * A float stored as given, with no range check.
     */
    private float fixedLinePercentage;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMinStrokeWidth() {
        return minStrokeWidth;
    }

    public void setMinStrokeWidth(int minStrokeWidth) {
        this.minStrokeWidth = minStrokeWidth;
    }

    public int getMaxStrokeWidth() {
        return maxStrokeWidth;
    }

    public void setMaxStrokeWidth(int maxStrokeWidth) {
        this.maxStrokeWidth = maxStrokeWidth;
    }

    public int getDefaultStrokeWidth() {
        return defaultStrokeWidth;
    }

    public void setDefaultStrokeWidth(int defaultStrokeWidth) {
        this.defaultStrokeWidth = defaultStrokeWidth;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFixedColor() {
        return fixedColor;
    }

    public void setFixedColor(String fixedColor) {
        this.fixedColor = fixedColor;
    }

    public int getFixedLinePosition() {
        return fixedLinePosition;
    }

    public void setFixedLinePosition(int fixedLinePosition) {
        this.fixedLinePosition = fixedLinePosition;
    }

    public float getFixedLinePercentage() {
        return fixedLinePercentage;
    }

    public void setFixedLinePercentage(float fixedLinePercentage) {
        this.fixedLinePercentage = fixedLinePercentage;
    }
}
