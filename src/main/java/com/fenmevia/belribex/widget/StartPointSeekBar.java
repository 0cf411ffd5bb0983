package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar from -100 to 100 whose filled part runs from the middle (0) to the thumb, for
 * values that go both ways (brightness, contrast ...).
 */
public class StartPointSeekBar extends View {
    private static final float MIN = -100f, MAX = 100f;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(float percent);
    }

    private float progress;
    private OnSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StartPointSeekBar(Context context) {
        super(context);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        progress = Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    private float radius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    private float xOf(float value) {
        float r = radius();
        return r + (getWidth() - 2 * r) * (value - MIN) / (MAX - MIN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float r = radius();
        float fraction = (event.getX() - r) / Math.max(1f, getWidth() - 2 * r);
        setProgress(MIN + fraction * (MAX - MIN));
        if (listener != null) listener.onProgressChanged(progress);
        if (event.getAction() == MotionEvent.ACTION_DOWN) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(MIN), cy, xOf(MAX), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(xOf(0), cy, xOf(progress), cy, paint);
        canvas.drawCircle(xOf(progress), cy, radius(), paint);
    }
}
