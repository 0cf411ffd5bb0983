/*
 * Dims the lower part of a view with a half-transparent dark grey rectangle whose top edge moves
 * down as progress rises toward max. setProgress and size changes recompute the rectangle; a new
 * max takes effect at the next of either.
 */
package com.fenmevia.belribex.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LoadingMask extends View {
    private RectF rect;
    private Paint paint;
    private int progress = 0;
    private int max = 100;

    public LoadingMask(Context context) {
        this(context, null);
    }

    public LoadingMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        rect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.DKGRAY);
        paint.setAlpha(128);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgressRect();
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
    }

    private void updateProgressRect() {
        float top;
        if (max <= 0) {
            top = getHeight();
        } else {
            // Float division avoids integer truncation: progress 25 of 100 in a 200 px view puts
            // the top at 50, masking 50 to 200. A non-positive max gives an empty mask.
            top = (float) progress / (float) max * getHeight();
        }
        rect.set(0, top, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateProgressRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rect, paint);
    }
}
