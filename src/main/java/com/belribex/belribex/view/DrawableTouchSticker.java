/*
 * A drawable sticker that passes touch press and release to an optional delegate listener. While
 * it is not selected, it can draw itself through the matrix inherited from its base class.
 */
package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * 可响应触摸事件的sticker
 */
public final class DrawableTouchSticker extends DrawableSticker implements MaskTouchListener {

    public MaskTouchListener delegate;
    float hitRadius = 30;
    float offsetX, offsetY;
    int layer = 0;
    private boolean enabled = true;

    public DrawableTouchSticker(Context context, Drawable drawable, int layer, boolean enabled) {
        super(context, drawable);
        this.layer = layer;
        this.enabled = enabled;
    }

    public final void drawWithMatrix(Canvas canvas) {
        // Saving before concat and restoring afterwards keeps the sticker's matrix from staying on
        // the shared canvas for later drawing.
        if (!selected) {
            canvas.save();
            canvas.concat(matrix);
            draw(canvas, true);
            canvas.restore();
        }
    }


    @Override
    public final void onDown(MaskControllerView callback, MotionEvent event) {
        if (delegate != null) {
            delegate.onDown(callback, event);
        }
    }

    @Override
    public final void onUp(MaskControllerView callback, MotionEvent event) {
        if (delegate != null) {
            // A StickerSelectListener delegate hears the release only when the touch point lies
            // inside the sticker; any other delegate always hears it.
            if (delegate instanceof StickerSelectListener) {
                //根据内容来确定
                if (containsPoint(new float[]{event.getX(), event.getY()})) {
                    delegate.onUp(callback, event);
                }
            } else {
                delegate.onUp(callback, event);
            }
        }
    }


}
