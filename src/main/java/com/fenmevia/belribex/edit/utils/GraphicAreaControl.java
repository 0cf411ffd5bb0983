/*
 * Turns touch drags on a CutoutView into a rectangular or oval selection, which can be drawn,
 * moved from inside and resized from a handle at its bottom-right corner, and reports the shape to
 * an AreaListener as a Path. The touch methods update areaRect and borderRect (areaRect grown by
 * padding on every side) and invalidate the view, and draw paints from those same rectangles.
 * Touching down outside the border and handle reports the area and ends it; confirm reports and
 * clears it; cancel clears it without reporting. The caller sets mode and maskColor; with NONE
 * nothing is drawn or reported.
 */
package com.fenmevia.belribex.edit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenmevia.belribex.util.DensityUtil;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.widget.CutoutView;

public final class GraphicAreaControl {
    public enum GraphicMode {
        NONE,
        RECTANGULAR,
        CIRCULAR
    }
    public interface AreaListener {
        void onPathChanged(Path path, CutoutView.CutoutMode mode, RectF area);

        void onAreaReleased();
    }
    public GraphicMode mode = GraphicMode.NONE;
    public int maskColor;
    private CutoutView cutoutView;
    private AreaListener callback;
    private Bitmap handleBitmap;
    private Paint paint;
    private RectF areaRect, borderRect;
    private int padding;
    private float lastX, lastY;
    private float downX, downY;
    private float deltaX, deltaY;
    private int touchSlop;
    private boolean hasArea = false;
    private boolean moving, resizing;

    public GraphicAreaControl(CutoutView view, AreaListener callback) {
        cutoutView = view;
        this.callback = callback;
        padding = DensityUtil.dp2px(view.getContext(), 5.0F);
        touchSlop = DensityUtil.dp2px(view.getContext(), 2.0F);
        initResources();
    }

    private void initResources() {
        areaRect = new RectF();
        borderRect = new RectF();
        handleBitmap = BitmapFactory.decodeResource(cutoutView.getResources(), R.drawable.jn);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void onTouchDown(float x, float y) {
        downX = x;
        downY = y;
        lastX = x;
        lastY = y;
        resizing = false;
        moving = false;
        // Both hit tests can be true near the corner, and onTouchMove checks resizing first, so
        // the handle wins over moving.
        if (hasArea) {
            resizing = this.isOnHandle(x, y);
            moving = this.isInsideArea(x, y);
            hasArea = moving || resizing;
            // A tap away from the area reports the shape, and that report clears hasArea, but
            // areaRect is kept, so onTouchUp still fires onAreaReleased.
            if (!hasArea) {
                this.notifyPathChanged();
            }
        }
        cutoutView.invalidate();
    }

    public final void onTouchMove(float x, float y) {
        deltaX = (x - lastX);
        deltaY = (y - lastY);
        lastX = x;
        lastY = y;
        if (resizing) {
            // Only the bottom-right corner follows the finger, and it must stay more than
            // touchSlop right of and below the top-left, so the rectangle never flips; with left
            // 100 and a touchSlop of 4 px, x must exceed 104.
            if (lastX > areaRect.left + touchSlop && lastY > areaRect.top + touchSlop) {
                areaRect.set(areaRect.left, areaRect.top, lastX, lastY);
                borderRect.set(areaRect.left - padding, areaRect.top - padding, areaRect.right + padding, areaRect.bottom + padding);
            }
        } else if (moving) {
            areaRect.set(areaRect.left + deltaX, areaRect.top + deltaY, areaRect.right + deltaX, areaRect.bottom + deltaY);
            borderRect.set(areaRect.left - padding, areaRect.top - padding, areaRect.right + padding, areaRect.bottom + padding);
        } else {
            // A new area appears only when dragging down and to the right past touchSlop, spanning
            // from the down point to the finger; dragging up or left draws nothing.
            if (lastX > downX + touchSlop && lastY > downY + touchSlop) {
                hasArea = true;
                areaRect.set(downX, downY, lastX, lastY);
                borderRect.set(areaRect.left - padding, areaRect.top - padding, areaRect.right + padding, areaRect.bottom + padding);
            }
        }
        cutoutView.invalidate();
    }

    public final void onTouchUp() {
        // This fires whenever areaRect is non-empty, even if hasArea is false; confirm and cancel
        // empty it, so a release after them stays silent.
        if (!areaRect.isEmpty()) {
            callback.onAreaReleased();
        }
    }

    private boolean isInsideArea(float x, float y) {
        return x > borderRect.left && x < borderRect.right && y > borderRect.top && y < borderRect.bottom;
    }

    private boolean isOnHandle(float x, float y) {
        // The hit box is a square as wide as the handle bitmap, centred on the border's
        // bottom-right corner; the width is used for both axes.
        return x > borderRect.right - handleBitmap.getWidth() / 2 && x < borderRect.right + handleBitmap.getWidth() / 2 && y > borderRect.bottom - handleBitmap.getWidth() / 2 && y < borderRect.bottom + handleBitmap.getWidth() / 2;
    }

    private void notifyPathChanged() {
        // Cleared before the empty check, so any call, including refresh, ends the active area and
        // stops it being drawn.
        hasArea = false;
        if (areaRect.isEmpty()) {
            return;
        }

        Path path = new Path();
        path.moveTo(areaRect.left, areaRect.top);
        if (mode == GraphicMode.RECTANGULAR) {
            path.addRect(areaRect, Path.Direction.CW);
            callback.onPathChanged(path, CutoutView.CutoutMode.RECTANGULAR, areaRect);
        } else if (mode == GraphicMode.CIRCULAR) {
            path.addOval(areaRect, Path.Direction.CW);
            callback.onPathChanged(path, CutoutView.CutoutMode.CIRCULAR, areaRect);
        }
    }

    public final void refresh() {
        if (hasArea) {
            this.notifyPathChanged();
        }
    }

    public final void confirm() {
        if (hasArea) {
            // Reports first, then empties both rectangles so the next gesture starts fresh.
            this.notifyPathChanged();
            hasArea = false;
            areaRect.setEmpty();
            borderRect.setEmpty();
        }
    }

    public final void cancel() {
        if (hasArea) {
            hasArea = false;
            areaRect.setEmpty();
            borderRect.setEmpty();
        }
    }

    public final void draw(Canvas canvas) {
        if (hasArea) {
            paint.setColor(maskColor);
            // The style is reset to FILL on every draw because the previous draw left the shared
            // paint as STROKE.
            paint.setStyle(Paint.Style.FILL);
            if (mode == GraphicMode.RECTANGULAR) {
                canvas.drawRect(areaRect, paint);
            } else if (mode == GraphicMode.CIRCULAR) {
                canvas.drawOval(areaRect, paint);
            }
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(borderRect, paint);
            // Centres the handle on the border corner, matching the hit box in isOnHandle.
            canvas.drawBitmap(handleBitmap, borderRect.right - handleBitmap.getWidth() / 2, borderRect.bottom - handleBitmap.getHeight() / 2, paint);
        }
    }
}
