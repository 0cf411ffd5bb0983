/*
 * Turns raw touch events into drag and two-finger pinch callbacks for a zoomable view. A small
 * state machine in touchMode is set on down and on pointer-down and is cleared on up or cancel; a
 * move is reported only when the pointer count matches the mode. During a pinch, the finger spread
 * relative to its starting spread gives a scale that is smoothed and clamped around the
 * fit-to-view scale from setBounds. That scale is combined with finger movement into a translation
 * that keeps the content centred. The public scaleX, scaleY and translation fields carry the
 * result from one gesture to the next.
 */
package com.fenmevia.belribex.edit.widget.zoom;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ZoomTouchListener implements View.OnTouchListener {
    private float viewWidth, viewHeight;
    private float contentWidth, contentHeight;
    /**
     * Scale that fits the content inside the view on both axes; pinch scale is clamped to between
     * 0.1 and 15 times this value.
     */
    private float minScale;

    public GestureCallback listener;

    /**
     * 0 means no gesture, 1 a single-finger drag, 2 a pinch.
     */
    private int touchMode = 0;

    private float unusedOffset = 0;
    public float offsetX = 0;
    private float startSpan = 0;
    private float startScaleX = 1, startScaleY = 1;
    public float scaleX = 1, scaleY = 1;

    private boolean locked = false;

    private PointF startPoint = new PointF();
    public PointF translation = new PointF();
    /**
     * Holds up to the last 12 span ratios of the current pinch, which are averaged to smooth the
     * scale; emptied on up or cancel.
     */
    private List<Float> spanHistory;

    public interface GestureCallback {
        void onDown(float x, float y);

        void onUp();

        void onDrag(float dx, float dy);

        void onTransform(float translateX, float translateY, float scaleX, float scaleY);

        void onPointerDown();
    }

    public ZoomTouchListener(float viewWidth, float viewHeight) {
        super();

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        contentWidth = 0;
        contentHeight = 0;

        minScale = Math.min(viewWidth / contentWidth, viewHeight / contentHeight);

        spanHistory = new ArrayList<Float>();

    }

    /**
     * Call this with the real content size before any pinch, since minScale, the clamp range and
     * the pinch pivot all come from these values; for example, a 1000x500 view and 2000x2000
     * content give minScale 0.25.
     */
    public final void setBounds(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;

        this.minScale = Math.min(viewWidth / contentWidth, viewHeight / contentHeight);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while locked leaves the event unconsumed.
        if (locked) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;

                if (this.listener != null) {
                    this.listener.onUp();
                }

                spanHistory.clear();
                break;

            case MotionEvent.ACTION_DOWN:
                touchMode = 1;

                if (this.listener != null) {
                    this.listener.onDown(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // startPoint stores the first pointer's position minus the current translation, so
                // later moves add to the translation already reached instead of restarting from
                // zero.
                startPoint.set(event.getX() - this.translation.x,
                        event.getY() - this.translation.y);
                this.startSpan = pointerSpan(event);

                // Each new ratio is applied to the scale held at pinch start, so consecutive
                // pinches compound.
                this.startScaleX = this.scaleX;
                this.startScaleY = this.scaleY;

                if (this.listener != null) {
                    this.listener.onPointerDown();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1 && event.getPointerCount() == 1) {
                    if (this.listener != null) {
                        // Passes the absolute touch position, not the distance moved.
                        this.listener.onDrag(event.getX(), event.getY());
                    }
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float s, xd, yd;
                    float x, y;
                    float pivotX, pivotY;
                    float transX, transY;

                    float span = pointerSpan(event);
                    // A span of 10 px or less leaves the scale unchanged, but the translation is
                    // still updated below.
                    if (span > 10) {
                        s = span / this.startSpan;
                        spanHistory.add(s);

                        if (spanHistory.size() > 12) {
                            spanHistory.remove(0);
                        }

                        // Average the recent span ratios to smooth the pinch
                        s = 0;
                        for (Float a : spanHistory) {
                            s += a;
                        }
                        s /= spanHistory.size();

                        this.scaleX = s * this.startScaleX;
                        // With minScale 0.5, the scale stays within 0.05 to 7.5.
                        this.scaleX = Math.max(minScale * 0.1f, Math.min(minScale * 15, this.scaleX));

                        this.scaleY = s * this.startScaleY;
                        this.scaleY = Math.max(minScale * 0.1f, Math.min(minScale * 15, this.scaleY));
                    }
                    // The pivot is half the content size at the starting scale and x, y are half
                    // at the new scale; subtracting them keeps the content centre fixed as it
                    // grows. For example, with content width 200, start scale 1 and new scale 2,
                    // the pivot is 100 and x is 200, so with no finger movement and no prior
                    // translation transX is -100.
                    pivotX = this.contentWidth * this.startScaleX / 2;
                    pivotY = this.contentHeight * this.startScaleY / 2;

                    x = this.contentWidth * this.scaleX / 2;
                    y = this.contentHeight * this.scaleY / 2;

                    // Movement of the first pointer since the pinch started, plus the translation
                    // held at that time.
                    xd = event.getX() - startPoint.x;
                    yd = event.getY() - startPoint.y;
                    transX = pivotX + xd - x;
                    transY = pivotY + yd - y;
                    this.translation.set(transX, transY);

                    if (this.listener != null) {
                        this.listener.onTransform(transX, transY, this.scaleX, this.scaleY);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Distance between pointers 0 and 1; it is called only when at least two pointers are down.
     */
    private static float pointerSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
