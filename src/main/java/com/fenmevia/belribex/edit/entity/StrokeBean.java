/*
 * Plain data holder for one stroke option: a thumbnail path, an int type, minimum, maximum and
 * default stroke widths, two colour strings, and a fixed-line position and percentage. Values are
 * stored as set with no range checks, so this class does not keep the default width between the
 * minimum and the maximum; whoever fills and reads it must do that.
 */
package com.fenmevia.belribex.edit.entity;

public class StrokeBean {

	private String thumb;
	private int type;
	private int minStrokeWidth;
	private int maxStrokeWidth;
	private int defaultStrokeWidth;
	/**
	 * Both colours are plain Strings; their format is not parsed here.
	 */
	private String color;
	private String fixedColor;
	/**
	 * The position is an int and the percentage a float; both are 0 until set.
	 */
	private int fixedLinePosition;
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
