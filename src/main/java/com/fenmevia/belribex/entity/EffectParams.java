/*
 * Mutable holder for six effect settings, read and written through plain getters and setters with
 * no validation; each field stays 0, 0.0f or false until its setter runs.
 */
package com.fenmevia.belribex.entity;

public final class EffectParams {
	private int mode;
	private int resId;
	private float intensity;
	private int selectedDrawableId;
	private int normalDrawableId;
	/**
	 * The setter drops the is prefix (setDoubleEndIntensity), following the JavaBean convention
	 * for boolean properties.
	 */
	private boolean isDoubleEndIntensity;
	public final int getMode() {
		return this.mode;
	}
	public final void setMode(int mode) {
		this.mode = mode;
	}
	public final int getResId() {
		return this.resId;
	}
	public final void setResId(int resId) {
		this.resId = resId;
	}
	public final float getIntensity() {
		return this.intensity;
	}
	public final void setIntensity(float intensity) {
		this.intensity = intensity;
	}
	public final int getSelectedDrawableId() {
		return this.selectedDrawableId;
	}
	public final void setSelectedDrawableId(int selectedDrawableId) {
		this.selectedDrawableId = selectedDrawableId;
	}
	public final int getNormalDrawableId() {
		return this.normalDrawableId;
	}
	public final void setNormalDrawableId(int normalDrawableId) {
		this.normalDrawableId = normalDrawableId;
	}
	public final boolean isDoubleEndIntensity() {
		return this.isDoubleEndIntensity;
	}
	public final void setDoubleEndIntensity(boolean isDoubleEndIntensity) {
		this.isDoubleEndIntensity = isDoubleEndIntensity;
	}
	
	
}
