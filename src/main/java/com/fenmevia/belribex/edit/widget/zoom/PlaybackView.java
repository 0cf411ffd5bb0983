/*
 * Draws a recorded Picture, optionally over a Bitmap stretched to the Picture's size, and then
 * strokes a rounded border inside the view. Callers set the Picture and Bitmap and write the
 * public frame, offset, translate, scale and base-size fields directly. Nothing here calls
 * invalidate, so the caller must request a redraw. The bitmap layer is zoomed by scale and centred
 * using baseWidth and baseHeight, while the picture layer is only translated.
 */
package com.fenmevia.belribex.edit.widget.zoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenmevia.belribex.ResourceIds;

public class PlaybackView extends View {
    private Picture picture;
    private Bitmap bitmap;
    private int width, height;

    public RectF frameRect;
    public RectF offsetRect;
    public float translateX = 0;
    public float translateY = 0;
    public float scale = 1f;

    public int baseWidth = 1;
    public int baseHeight = 1;

    private RectF clipRect, destRect;
    private Paint borderPaint;
    private float borderWidth;
    private int borderColor;
    private float cornerRadius;
    private float borderInset;

    public PlaybackView(Context context) {
        this(context, null);
    }

    public PlaybackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Border attributes are read only when attrs is given; otherwise the four fields keep
        // Java's zero defaults.
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.PlaybackView, 0, 0);
            // Attributes are read by index in the styleable array: 3 is the stroke width (default
            // 4 px), 0 the colour (default white), 2 the corner radius and 1 the inset.
            borderWidth = ta.getDimensionPixelSize(3, 4);
            borderColor = ta.getColor(0, Color.WHITE);
            cornerRadius = ta.getDimensionPixelSize(2, 0);
            borderInset = ta.getDimensionPixelSize(1, 0);
            ta.recycle();
        }

        // Must run after the attributes are read, because the border paint copies borderWidth and
        // borderColor when it is created; changing those fields later does not affect the paint.
        initialize();
    }

    private void initialize() {
        frameRect = new RectF();
        clipRect = new RectF();
        destRect = new RectF();
        offsetRect = new RectF();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        this.width = w;
        this.height = h;

        // The border rectangle is inset by borderInset on every side; for example, a 200x100 view
        // with inset 4 gives (4,4)-(196,96).
        clipRect.set(borderInset, borderInset, width - borderInset, height - borderInset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Picture pict = picture;
        if (pict != null) {
            float dx, dy;
            Bitmap bmp;

            // The saved state is restored at the end, which undoes every scale and translate
            // applied to the canvas below.
            int savedCount = canvas.save();

            bmp = bitmap;
            if (bmp != null) {
                float offsetY;
                float midX, midY;

                bmp.getWidth();
                // The subtraction and halving use int arithmetic before widening to float, so odd
                // differences truncate: baseHeight 100 and bitmap height 81 give 9.
                offsetY = (baseHeight - bmp.getHeight()) / 2;
                // midX and midY are half of how far the scaled bitmap overflows the base size;
                // with scale 2, a 100x80 bitmap and a 100x100 base, midX is 50 and midY is 30.
                midX = (bmp.getWidth() * this.scale - baseWidth) / 2;
                midY = (bmp.getHeight() * this.scale - baseHeight) / 2;

                canvas.scale(this.scale, this.scale);
                // Offsets are divided by scale because the canvas is already scaled; with the
                // numbers above and offsetY 10, dx = 25 + frameRect.left/2 + translateX and dy = 5
                // + 15 + frameRect.top/2 + translateY.
                dx = midX / this.scale + (frameRect.left / this.scale + this.translateX);
                dy = offsetY / this.scale + (midY / this.scale + (frameRect.top / this.scale + this.translateY));

                canvas.translate(-dx, -dy);
                destRect.set(0, 0, pict.getWidth(), pict.getHeight());
                // The bitmap is stretched into a rectangle the size of the picture, not drawn at
                // its own size.
                canvas.drawBitmap(bmp, null, destRect, null);

                // Undoes the translate and the scale so the picture below is drawn in unscaled
                // view coordinates.
                canvas.translate(dx, dy);
                canvas.scale(1 / this.scale, 1 / this.scale);
            }

            // The picture layer is shifted by the frame, offset and translation but is not scaled.
            dx = frameRect.left + offsetRect.left;
            dy = frameRect.top + offsetRect.top;
            dx += this.translateX;
            dy += this.translateY;

            canvas.translate(-dx, -dy);
            canvas.drawPicture(pict);

            canvas.restoreToCount(savedCount);
        }

        float frameWidth = frameRect.width();
        // The border is drawn only once frameRect has a non-zero width, and this happens even when
        // no picture is set.
        if (frameWidth != 0) {
            canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, borderPaint);
        }
    }


}
