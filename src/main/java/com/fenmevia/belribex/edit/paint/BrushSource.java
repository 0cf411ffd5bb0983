/*
 * Abstract brush entry that supplies a thumbnail path and a title and accepts a selected state.
 */
package com.fenmevia.belribex.edit.paint;

public abstract class BrushSource {

    public abstract String getThumbPath();

    public abstract String getTitle();

    public abstract void setSelected(boolean selected);

}
