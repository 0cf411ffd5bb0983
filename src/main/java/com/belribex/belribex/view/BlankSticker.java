/*
 * A sticker with a caller-given size and no content. Its draw paints nothing, and each width or
 * height setter stores the value the matching getter returns, then returns this so calls can be
 * chained.
 */
package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 空白sticker
 */
public final class BlankSticker extends BaseSticker {


    /**
     * Stores the given size directly, and getWidth and getHeight report these values until a
     * setter replaces them.
     */
    public BlankSticker(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    private Paint paint = new Paint();

    @Override
    public final void draw(Canvas canvas, boolean drawBg) {
    }

    public int width, height;
    /** Set when the sticker already has its placement; a new one gets the default one. */
    public boolean positioned;

    @Override
    public final BaseSticker setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public final BaseSticker setHeight(int height) {
        this.height = height;
        return this;
    }


    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final BaseSticker copy() {
        return null;
    }

}
