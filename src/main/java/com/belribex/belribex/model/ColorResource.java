/*
 * Holds a color as a float array with a key and a visibility flag; the copy constructor routes the
 * array through setColor, so each instance ends up owning its own array.
 */
package com.belribex.belribex.model;

import java.io.Serializable;

public final class ColorResource extends BaseResource implements Serializable, Comparable<ColorResource> {
    private static final long serialVersionUID = -7470877656363661838L;
    private float[] color;
    private String key;
    private boolean visible = true;

    public ColorResource() {
    }

    public ColorResource(ColorResource colorResource) {
        this.key = colorResource.key;
        setColor(colorResource.color);
        this.visible = colorResource.visible;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final float[] getColor() {
        return this.color;
    }

    /**
     * A non-null argument is copied entry by entry, so later edits to the caller's array do not
     * reach this object; getColor still returns the owned array itself.
     */
    public final void setColor(float[] color) {
        if (color != null) {
            this.color = new float[color.length];
            System.arraycopy(color, 0, this.color, 0, color.length);
            return;
        }
        this.color = null;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns 0 when both arrays have at least four entries, visibility matches and the first four
     * entries are equal, otherwise -1. The key and any entries past the fourth are ignored, so
     * {1,0,0,1} and {1,0,0,1,5} match.
     */
    @Override
    public final int compareTo(ColorResource colorResource) {
        if (this.color == null || this.color.length < 4 || colorResource.color == null || colorResource.color.length < 4 || this.visible != colorResource.visible) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            if (this.color[i] != colorResource.color[i]) {
                return -1;
            }
        }
        return 0;
    }
}
