/*
 * Fills its whole canvas with a bitmap resource repeated in both directions through a
 * BitmapShader. Alpha and the color filter are passed straight to its single Paint.
 */
package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.fenmevia.belribex.R;

public final class TiledBackgroundDrawable extends Drawable {
    private Paint paint;

    public TiledBackgroundDrawable(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The bitmap is decoded once per instance, and the shader keeps it for every draw.
        Bitmap ptn = BitmapFactory.decodeResource(context.getResources(), R.drawable.ku);
        BitmapShader shader = new BitmapShader(ptn, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
    }

    @Override
    public final void draw(Canvas canvas) {
        // drawPaint covers the canvas clip rather than getBounds(), and the tiles start at the
        // canvas origin, not at the drawable's bounds.
        canvas.drawPaint(paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
