/*
 * Holds a start color, an end color and a background image string. The only constructor takes all
 * three, and each one can be replaced later through its own setter.
 */
package com.fenmevia.belribex.pins.poster;

public final class GradientInfo {

	private java.lang.String startColor;

	private java.lang.String endColor;

	/**
	 * There is no no-argument constructor, so every instance is built with all three values at
	 * once; null arguments are stored as given.
	 */
	public GradientInfo(final java.lang.String startColor,
			final java.lang.String endColor, final java.lang.String backgroundImg) {
		super();
		this.startColor = startColor;
		this.endColor = endColor;
		this.backgroundImg = backgroundImg;
	}

	public final java.lang.String getStartColor() {
		return this.startColor;
	}

	public final void setStartColor(final java.lang.String startColor) {
		this.startColor = startColor;
	}

	public final java.lang.String getEndColor() {
		return this.endColor;
	}

	public final void setEndColor(final java.lang.String endColor) {
		this.endColor = endColor;
	}

	public final java.lang.String getBackgroundImg() {
		return this.backgroundImg;
	}

	public final void setBackgroundImg(final java.lang.String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}

	/**
	 * Set in the constructor like the other two fields; declaring it after the accessors has no
	 * effect because it has no initializer.
	 */
	private java.lang.String backgroundImg;

}
