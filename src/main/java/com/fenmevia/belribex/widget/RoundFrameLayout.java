package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame with rounded corners around a photo: its children are clipped to a rounded rect inside
 * a border (borderWidth, which is also the padding, counts the shadow's room), and the border
 * casts a shadow. It also keeps the collage state a sticker layout drags and turns: the unscaled
 * size (origin), scale and rotation.
 */
public class RoundFrameLayout extends FrameLayout {
    private float currentRotate;
    private float currentScale = 1f;
    private float originWidth;
    private float originHeight;
    private float borderWidth;
    private int borderColor;
    private int shadowColor;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private float cornerRadius;
    private boolean debug;
    /** Filled by getTouchRegion(): the frame's turned outline in the parent's coordinates. */
    public Region touchRegion = new Region();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public float getCurrentRotate() {
        return currentRotate;
    }

    public void setCurrentRotate(float rotate) {
        currentRotate = rotate;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float scale) {
        currentScale = scale;
    }

    public float getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(float width) {
        originWidth = width;
    }

    public float getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(float height) {
        originHeight = height;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        int pad = (int) width;
        setPadding(pad, pad, pad, pad);
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        invalidate();
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setRoundCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    /** The eight corner radii (x, y per corner, as Path.addRoundRect takes them); a new array each call. */
    public float[] getRoundCorners() {
        float[] radii = new float[8];
        java.util.Arrays.fill(radii, cornerRadius);
        return radii;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        invalidate();
    }

    private Matrix toParent() {
        Matrix matrix = new Matrix(getMatrix());
        matrix.postTranslate(getLeft(), getTop());
        return matrix;
    }

    /** Bounds of the (turned) frame in the parent's coordinates. */
    public RectF getPositionRect() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        toParent().mapRect(rect);
        return rect;
    }

    /** Outline of the (turned) frame in the parent's coordinates. */
    public Path getRegionPath() {
        Path path = new Path();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.transform(toParent());
        return path;
    }

    public Region getTouchRegion() {
        RectF bounds = getPositionRect();
        touchRegion.setPath(getRegionPath(), new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        return touchRegion;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        boolean shadow = shadowRadius > 0 && shadowColor != 0;
        if (borderColor != 0 || shadow) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(borderColor != 0 ? borderColor : shadowColor);
            if (shadow) {
                paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            // Without a border the shadow is cast by a shape under the photo itself.
            RectF shape = borderColor != 0 ? new RectF(shadowRadius, shadowRadius, w - shadowRadius, h - shadowRadius)
                    : new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            canvas.drawRoundRect(shape, cornerRadius, cornerRadius, paint);
        }
        clipPath.reset();
        clipPath.addRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom()),
                cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        if (debug) {
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFF0000);
            canvas.drawRect(0, 0, w, h, paint);
        }
    }
}
