/*
 * Keeps the state of one editing layer: its type, key, position index, visibility, color values,
 * image path and bitmap.
 */
package com.fenmevia.belribex.edit.entity;

import android.graphics.Bitmap;

public final class LayerItem {
	private int index;
	private int type;
	/**
	 * New layers start out visible.
	 */
	private boolean visible = true;
	private String key;
	private float[] colors;
	private String imagePath;// image path
	private Bitmap bitmap;

	public LayerItem(int type, String key) {
		this.type = type;
		this.key = key;
	}

	public final int getType() {
		return type;
	}

	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String getImagePath() {
		return imagePath;
	}

	public final void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public final float[] getColors() {
		return colors;
	}

	/**
	 * Copies the values into an array this layer owns, so later changes to the caller's array do
	 * not reach the layer. The array is allocated only on the first non-null call. A later array
	 * longer than that one makes arraycopy throw ArrayIndexOutOfBoundsException, and a shorter one
	 * leaves the old tail values in place. Passing null drops the array, so the next call
	 * allocates a fresh one.
	 */
	public final void setColors(float[] colors) {
		if (null != colors) {
			if (null == this.colors) {
				this.colors = new float[colors.length];
			}
			System.arraycopy(colors, 0, this.colors, 0, colors.length);
		} else {
			this.colors = null;
		}
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
