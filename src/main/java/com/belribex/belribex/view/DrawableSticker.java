/*
 * Draws a bitmap-backed Drawable as a sticker whose size is the drawable's intrinsic size. Once
 * the bitmap is recycled, drawing is skipped and both dimensions read as zero.
 */
package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 绘制Drawable的sticker
 */
public class DrawableSticker extends BaseSticker {
    //drawable持有的bitmap对象
    private Bitmap bitmap;
    private Rect bounds2;
    Drawable drawable;

    public DrawableSticker(Context context, Drawable drawable) {
        super(context);
        this.drawable = drawable;
        // The drawable must be a BitmapDrawable or this cast throws. The bitmap is stored before
        // the bounds are set because getWidth and getHeight return 0 while it is null.
        this.bitmap = ((BitmapDrawable) drawable).getBitmap();
        bounds2 = new Rect(0, 0, getWidth(), getHeight());
        drawable.setBounds(bounds2);
    }


    @Override
    public final void draw(Canvas canvas, boolean drawBg) {
        if (drawable != null && bitmap != null && !bitmap.isRecycled()) {
            drawable.setFilterBitmap(true);
            drawable.draw(canvas);
        }
    }


    @Override
    public final int getWidth() {
        return drawable != null && bitmap != null && !bitmap.isRecycled() ? drawable.getIntrinsicWidth() : 0;
    }

    @Override
    public final int getHeight() {
        return drawable != null && bitmap != null && !bitmap.isRecycled() ? drawable.getIntrinsicHeight() : 0;
    }

    @Override
    public final BaseSticker copy() {
        // Hands back this same instance; no new sticker is made.
        return this;
    }
}
