/*
 * Draws an image with rounded or circular corners by painting it into an offscreen layer and
 * erasing the corner areas with a destination-out fill. Circle mode, per-corner flags, radius,
 * erase mode and an optional circular border come from styled attributes read in the constructor;
 * setters change the radius, the two top corner flags and a separate outline stroke. The
 * per-corner radii array is rebuilt from the flags each time onDraw needs it, and circle mode
 * overwrites the radius with half the shorter measured side on every draw.
 */
package com.fenmevia.belribex.pins.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenmevia.belribex.ResourceIds;

public class RoundImageView extends ImageView {
    private int viewWidth = 1;
    private int viewHeight = 1;
    private boolean circle = false;
    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;
    private float roundCornerRadius;
    private Path maskPath;
    private RectF contentRect;
    /**
     * Eight values, an x and a y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left as Path.addRoundRect expects.
     */
    private float[] cornerRadii = new float[8];
    private boolean clipInside = false;

    private Paint clearPaint;
    private Paint layerPaint;

    private boolean drawStroke = false;
    private Paint strokePaint;
    private Path clipPath;


    private float borderWidth;
    private int borderColor;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Indices are positions within the RoundImageView styleable
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundImageView);
        circle = typedArray.getBoolean(1, false);
        roundTopLeft = typedArray.getBoolean(5, true);
        roundTopRight = typedArray.getBoolean(6, true);
        roundBottomLeft = typedArray.getBoolean(2, true);
        roundBottomRight = typedArray.getBoolean(3, true);
        roundCornerRadius = typedArray.getDimensionPixelSize(4, 0);
        clipInside = typedArray.getBoolean(0, false);
        borderWidth = typedArray.getDimensionPixelSize(8, 0);
        borderColor = typedArray.getColor(7, 0xFFFFFF);
        typedArray.recycle();
        initPaints();
    }

    private void initPaints() {
        clipPath = new Path();
        contentRect = new RectF();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // The outline stroke is 2dp rounded to whole pixels; this local shadows the borderWidth
        // field, which is used only for the circle border.
        final int borderWidth = (int) (2 * density + 0.5f);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(ContextCompat.getColor(getContext(), com.fenmevia.belribex.R.color.cx));

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(0xFFFFFFFF);
        clearPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes destination pixels wherever this paint draws, which is how corners are
        // cut out of the layer.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);

        maskPath = new Path();
    }

    public float getRoundCornerRadius() {
        return roundCornerRadius;
    }

    public void setRoundCornerRadius(float radius) {
        this.roundCornerRadius = radius;
        invalidate();
    }

    private RectF getRect() {
        contentRect.set(0, 0, getWidth(), getHeight());
        return contentRect;
    }

    private RectF getStrokeRect() {
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Inset by 1dp so the 2dp outline stroke, centred on the path, stays inside the view
        // bounds.
        final int borderWidth = (int) (1.0f * density + 0.5f);
        return new RectF(borderWidth, borderWidth, getWidth() - borderWidth,
                getHeight() - borderWidth);
    }

    /**
     * Returns the live array that onDraw rewrites, so callers see later changes and anything they
     * write is overwritten at the next draw.
     */
    public float[] getRoundCorners() {
        return cornerRadii;
    }

    private void updateCornerRadii() {
        if (roundTopLeft) {
            cornerRadii[0] = roundCornerRadius;
            cornerRadii[1] = roundCornerRadius;
        } else {
            cornerRadii[0] = 0;
            cornerRadii[1] = 0;
        }

        if (roundTopRight) {
            cornerRadii[2] = roundCornerRadius;
            cornerRadii[3] = roundCornerRadius;
        } else {
            cornerRadii[2] = 0;
            cornerRadii[3] = 0;
        }

        if (roundBottomRight) {
            cornerRadii[4] = roundCornerRadius;
            cornerRadii[5] = roundCornerRadius;
        } else {
            cornerRadii[4] = 0;
            cornerRadii[5] = 0;
        }

        if (roundBottomLeft) {
            cornerRadii[6] = roundCornerRadius;
            cornerRadii[7] = roundCornerRadius;
        } else {
            cornerRadii[6] = 0;
            cornerRadii[7] = 0;
        }
    }

    /** Whether the two top corners are rounded (the bottom ones keep theirs). */
    public void setCornerFlags(boolean roundTopLeft, boolean roundTopRight) {
        this.roundTopLeft = roundTopLeft;
        this.roundTopRight = roundTopRight;
        invalidate();
    }

    public void setDrawStroke(boolean drawStroke) {
        this.drawStroke = drawStroke;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle || roundCornerRadius > 0) {
            if (circle) {
                if (viewWidth > viewHeight) {
                    // Half the shorter side with integer division: a 300 by 201 view gets radius
                    // 100.
                    roundCornerRadius = viewHeight / 2;
                } else {
                    roundCornerRadius = viewWidth / 2;
                }
            }
            // Drawing into a separate layer makes the erase below affect only the image, not
            // whatever lies behind the view.
            int saveCount = canvas.saveLayer(getRect(), layerPaint, Canvas.MATRIX_SAVE_FLAG | Canvas
                    .CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.onDraw(canvas);
            maskPath.reset();
            // Reset on each draw because the border branch below changes style, colour and mode on
            // the same paint.
            clearPaint.setColor(0xFFFFFFFF);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // With clipInside the rounded rectangle itself is erased, leaving only the corner
            // areas; otherwise the even-odd fill of the full rectangle plus the rounded one covers
            // just the corners, which are erased, leaving the rounded image.
            if (clipInside) {
                updateCornerRadii();
                maskPath.addRoundRect(getRect(), cornerRadii, Path.Direction.CW);
                canvas.drawPath(maskPath, clearPaint);
                canvas.restoreToCount(saveCount);
            } else {
                maskPath.setFillType(Path.FillType.EVEN_ODD);
                maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                updateCornerRadii();
                maskPath.addRoundRect(getRect(), cornerRadii, Path.Direction.CW);
                canvas.drawPath(maskPath, clearPaint);
                canvas.restoreToCount(saveCount);
            }

            if (borderWidth > 0) {
                clearPaint.setStyle(Paint.Style.STROKE);
                clearPaint.setStrokeWidth(borderWidth);
                clearPaint.setColor(borderColor);
                clearPaint.setXfermode(null);
                // Pulling the radius in by half the stroke keeps the whole border inside the
                // shape: radius 50 with border 4 draws a circle of radius 48 covering 46 to 50. It
                // is drawn after restoreToCount, so it is not erased.
                float radius = roundCornerRadius - borderWidth / 2;

                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, clearPaint);
            }

        } else {
            super.onDraw(canvas);
        }

        // The outline is drawn whenever drawStroke is set, after any masking, using the same
        // corner radii as the mask.
        if (drawStroke) {
            clipPath.reset();
            updateCornerRadii();
            clipPath.addRoundRect(getStrokeRect(), cornerRadii, Path.Direction.CW);
            canvas.drawPath(clipPath, strokePaint);
        }
    }
}
