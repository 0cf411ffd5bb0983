package com.fenmevia.belribex.edit.widget.scaleruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal angle ruler of the crop panel: dragging moves the scale under a fixed centre mark
 * between -45 and 45 degrees; a double tap returns it to 0.
 */
public class RotateAngleRuler extends View {
    private static final float MAX_ANGLE = 45f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pxPerDegree;
    private float angle;
    private float lastX;
    private RulerCallbacks.Listener callback;
    private final GestureDetector doubleTap;

    public RotateAngleRuler(Context context) {
        this(context, null);
    }

    public RotateAngleRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        pxPerDegree = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        doubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setCurrentScale(0f);
                if (callback != null) callback.onAngleReset();
                return true;
            }
        });
    }

    public void setCallback(RulerCallbacks.Listener callback) {
        this.callback = callback;
    }

    public void setCurrentScale(float angle) {
        this.angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (doubleTap.onTouchEvent(event)) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                setCurrentScale(angle - (event.getX() - lastX) / pxPerDegree);
                lastX = event.getX();
                if (callback != null) callback.onAngleMoved(angle);
                return true;
            case MotionEvent.ACTION_UP:
                if (callback != null) callback.onAngleChanged(angle);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float h = getHeight();
        for (int d = -(int) MAX_ANGLE; d <= MAX_ANGLE; d++) {
            float x = centre + (d - angle) * pxPerDegree;
            float tick = d % 5 == 0 ? h / 2 : h / 4;
            canvas.drawLine(x, h - tick, x, h, paint);
        }
        canvas.drawLine(centre, 0, centre, h, paint);
    }
}
