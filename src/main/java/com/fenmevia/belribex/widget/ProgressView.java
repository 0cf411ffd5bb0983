package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording progress: a bar filled to progress / maxProgress, with a tick at minMark (the
 * shortest allowed recording).
 */
public class ProgressView extends View {
    private float maxProgress = 100f;
    private float minMark;
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(float max) {
        maxProgress = max;
        invalidate();
    }

    public void setMinMark(float mark) {
        minMark = mark;
        invalidate();
    }

    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(value, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, w * progress / maxProgress, h, paint);
        if (minMark > 0 && minMark < maxProgress) {
            float x = w * minMark / maxProgress;
            paint.setColor(Color.BLACK);
            canvas.drawRect(x - 1, 0, x + 1, h, paint);
        }
    }
}
