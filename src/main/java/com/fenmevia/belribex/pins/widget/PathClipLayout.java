/*
 * A FrameLayout that masks its children to a path. setPath copies the shape, and each measure and
 * layout pass rescales it in place to the view's current size. dispatchDraw draws the children
 * into an offscreen layer and then erases every pixel outside the path before the layer is merged
 * back. A border stroke along the path can then be drawn in colour, and a debug mode outlines the
 * path and the view bounds.
 */
package com.fenmevia.belribex.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.FrameLayout;

public final class PathClipLayout extends FrameLayout {
    private Paint clearPaint;
    private Paint layerPaint;
    private Paint borderPaint;
    private Matrix scaleMatrix;
    private Path overlayPath;
    private Path clipPath;
    private RectF viewBounds;
    private RectF pathBounds;
    /**
     * Measured size, refreshed in onMeasure and read by fitPathToView and dispatchDraw.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;
    private boolean needDrawBorder = false;
    private boolean debug = false;

    public PathClipLayout(Context context) {
        super(context, null, 0);
        initPaints();
    }

    private void initPaints() {
        overlayPath = new Path();
        clipPath = new Path();
        pathBounds = new RectF();
        scaleMatrix = new Matrix();

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);
        // With DST_OUT, whatever this paint covers removes the pixels already in the layer; the
        // white colour only supplies full alpha, so covered pixels are cleared completely.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // The layer is merged back with normal alpha blending.
        layerPaint.setXfermode(null);

        viewBounds = new RectF();

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // 4dp rounded to whole pixels, for example 2.0 density gives 8.5, which becomes 8.
        borderPaint.setStrokeWidth((int) (getContext().getResources().getDisplayMetrics().density * 4 + 0.5f));
    }

    public final void setPath(Path path) {
        clipPath.reset();
        // The path is copied into clipPath, and it is only fitted to the view on the next measure
        // or layout, since nothing here requests one.
        clipPath.addPath(path);
    }

    public final void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    private void fitPathToView() {
        if (!clipPath.isEmpty()) {
            clipPath.computeBounds(pathBounds, true);
            final float pathWidth = pathBounds.width(), pathHeight = pathBounds.height();
            // Scale factors stretch the path's bounds to the view size; for example, bounds of 50
            // by 100 in a 200 by 200 view give scaleX 4 and scaleY 2.
            final float scaleX = viewWidth / pathWidth, scaleY = viewHeight / pathHeight;
            final float translateX = -pathBounds.left, translateY = -pathBounds.top;
            scaleMatrix.reset();
            scaleMatrix.postScale(scaleX, scaleY);
            // The translation is applied after the scale and uses the unscaled left and top.
            scaleMatrix.postTranslate(translateX, translateY);
            // The path is changed in place, so each later pass rescales the already fitted path
            // from its current bounds.
            clipPath.transform(scaleMatrix);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        viewBounds.set(0, 0, viewWidth, viewHeight);
        fitPathToView();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewBounds.set(0, 0, viewWidth, viewHeight);
        fitPathToView();
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        if (clipPath.isEmpty()) {
            super.dispatchDraw(canvas);
        } else {
            // An offscreen layer keeps the DST_OUT erase limited to the children's pixels instead
            // of whatever lies beneath this view.
            final int layerId = canvas.saveLayer(viewBounds, layerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            overlayPath.reset();
            // With even-odd filling, the area covered by both the full rectangle and the path is
            // not filled, so only the region outside the path is filled and erased.
            overlayPath.setFillType(Path.FillType.EVEN_ODD);
            overlayPath.addRect(0, 0, viewWidth, viewHeight, Path.Direction.CW);
            overlayPath.addPath(clipPath);
            canvas.drawPath(overlayPath, clearPaint);
            canvas.restoreToCount(layerId);
        }

        if (needDrawBorder) {
            borderPaint.setColor(0xFF4A89FF);
        } else {
            borderPaint.setColor(0x00000000);
        }
        // Drawn after the layer is restored, so the stroke is not erased; with needDrawBorder
        // false it is drawn fully transparent.
        canvas.drawPath(clipPath, borderPaint);

        if (debug) {
            // Debug mode strokes the path in red and the view bounds in yellow, both at the 4dp
            // border width.
            borderPaint.setColor(0xFFFF0000);
            canvas.drawPath(clipPath, borderPaint);

            borderPaint.setColor(0xFFFFFF00);
            canvas.drawRect(viewBounds, borderPaint);
        }
    }
}
