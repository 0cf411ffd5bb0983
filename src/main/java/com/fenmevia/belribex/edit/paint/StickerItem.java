package com.fenmevia.belribex.edit.paint;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * A point on a stroke that holds a sticker bitmap with its offset and rotation.
 */
public final class StickerItem extends PointF {
    Bitmap bitmap;
    float rotation;
    /**
     * Added to x and y before drawing. DoodleLayer stores minus half the bitmap size here.
     */
    public int offsetX;
    public int offsetY;

    public StickerItem() {
    }

    public StickerItem(float x, float y, int offsetX, int offsetY) {
        super(x, y);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
