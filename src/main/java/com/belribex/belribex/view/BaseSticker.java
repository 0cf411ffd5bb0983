/*
 * Base for a transformable sticker whose untransformed box is getWidth() by getHeight() and whose
 * placement on the canvas is held in matrix. Geometry queries first build eight reference points
 * from that box with fillFlipMatrix: four corners, then four edge midpoints. They push those
 * points through matrix and derive the scaled edge lengths, rotation angle, screen center and hit
 * tests from the result. Subclasses supply drawing, size and copying. Several queries write into
 * per-instance scratch arrays and the rotation field, so those values hold only until the next
 * call.
 */
package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class BaseSticker {
    /**
     * Maps sticker-local coordinates to canvas coordinates; every geometry method below reads it,
     * so a change to it shows in the next query.
     */
    public final Matrix matrix;
    /**
     * Scratch for Matrix.getValues, overwritten by updateRotation and extractRotation.
     */
    final float[] tempValues = new float[9];
    public float scale;
    public boolean flipped;
    /**
     * Last angle in degrees computed by updateRotation; of the shown methods only containsPoint
     * refreshes it.
     */
    float rotation;
    public boolean selected;
    public boolean hidden;
    public String tag;
    public String content;
    public boolean movable;
    public boolean scalable;
    public boolean visible;
    public boolean editable;
    /**
     * flipX mirrors the reference points left to right and flipY top to bottom in fillFlipMatrix;
     * neither touches matrix.
     */
    public boolean flipX;
    public boolean flipY;
    private float density;
    /**
     * flipMatrix, mappedMatrix and workMatrix each hold eight x, y points as scratch for
     * containsPoint, despite their names.
     */
    private final float[] flipMatrix = new float[16];
    private final float[] tempPoint = new float[2];
    private final float[] mappedMatrix = new float[16];
    private final float[] workMatrix = new float[16];
    private final RectF bounds = new RectF();
    private float[] pointBuffer;
    private float baseAngle;
    /**
     * Point scratch for getRotateAngle, reused on every call.
     */
    float[] transformedPoints;
    float[] basePoints;
    Matrix rotateMatrix;

    public BaseSticker(Context context) {
        this.matrix = new Matrix();
        this.scale = 1.0F;
        this.pointBuffer = new float[2];
        this.movable = true;
        this.scalable = true;
        this.flipped = false;
        this.selected = false;
        this.hidden = false;
        this.tag = "sticker";
        this.content = "";
        this.visible = true;
        this.editable = true;
        this.transformedPoints = new float[16];
        this.basePoints = new float[16];
        this.rotateMatrix = new Matrix();
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Copies the values of other's matrix into this instance's own Matrix, so moving the copy
     * leaves other in place. scale, rotation and content are not taken from other and keep their
     * defaults.
     */
    public BaseSticker(BaseSticker other) {
        this.matrix = new Matrix();
        this.scale = 1.0F;
        this.pointBuffer = new float[2];
        this.movable = true;
        this.scalable = true;
        this.flipped = false;
        this.selected = false;
        this.hidden = false;
        this.tag = "sticker";
        this.content = "";
        this.visible = true;
        this.editable = true;
        this.transformedPoints = new float[16];
        this.basePoints = new float[16];
        this.rotateMatrix = new Matrix();
        this.matrix.set(other.matrix);
        this.density = other.density;
        this.flipX = other.flipX;
        this.flipY = other.flipY;
        this.baseAngle = other.baseAngle;
        this.movable = other.movable;
        this.scalable = other.scalable;
        this.flipped = other.flipped;
        this.selected = other.selected;
        this.hidden = other.hidden;
        this.tag = other.tag;
        this.visible = other.visible;
        this.editable = other.editable;
    }

    public abstract void draw(Canvas canvas, boolean flag);

    /**
     * Untransformed size in local units; fillFlipMatrix, mapCenter and the scaled-size methods
     * build all geometry from these.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Ignores the argument and returns this; only a subclass override can change the size.
     */
    public BaseSticker setWidth(int width) {
        return this;
    }

    public BaseSticker setHeight(int height) {
        return this;
    }

    public abstract BaseSticker copy();

    // Fills four corners followed by four edge midpoints (x, y pairs), ordered by the flip state.
    public final void fillFlipMatrix(float[] points) {
        // Each flip changes which edge the points start from, so with flipX alone index 0 is (w,
        // 0) and the right midpoint moves to indices 14 and 15. Halves use integer division, so a
        // width of 101 gives a midpoint x of 50. points needs room for 16 floats.
        if (!this.flipX) {
            if (!this.flipY) {
                points[0] = 0.0F;
                points[1] = 0.0F;
                points[2] = (float) this.getWidth();
                points[3] = 0.0F;
                points[4] = 0.0F;
                points[5] = (float) this.getHeight();
                points[6] = (float) this.getWidth();
                points[7] = (float) this.getHeight();
                points[8] = (float) (this.getWidth() / 2);
                points[9] = 0.0F;
                points[10] = (float) this.getWidth();
                points[11] = (float) (this.getHeight() / 2);
                points[12] = (float) (this.getWidth() / 2);
                points[13] = (float) this.getHeight();
                points[14] = 0.0F;
                points[15] = (float) (this.getHeight() / 2);
            } else {
                points[0] = 0.0F;
                points[1] = (float) this.getHeight();
                points[2] = (float) this.getWidth();
                points[3] = (float) this.getHeight();
                points[4] = 0.0F;
                points[5] = 0.0F;
                points[6] = (float) this.getWidth();
                points[7] = 0.0F;
                points[8] = (float) (this.getWidth() / 2);
                points[9] = (float) this.getHeight();
                points[10] = (float) this.getWidth();
                points[11] = (float) (this.getHeight() / 2);
                points[12] = (float) (this.getWidth() / 2);
                points[13] = 0.0F;
                points[14] = 0.0F;
                points[15] = (float) (this.getHeight() / 2);
            }
        } else if (!this.flipY) {
            points[0] = (float) this.getWidth();
            points[1] = 0.0F;
            points[2] = 0.0F;
            points[3] = 0.0F;
            points[4] = (float) this.getWidth();
            points[5] = (float) this.getHeight();
            points[6] = 0.0F;
            points[7] = (float) this.getHeight();
            points[8] = (float) (this.getWidth() / 2);
            points[9] = 0.0F;
            points[10] = 0.0F;
            points[11] = (float) (this.getHeight() / 2);
            points[12] = (float) (this.getWidth() / 2);
            points[13] = (float) this.getHeight();
            points[14] = (float) this.getWidth();
            points[15] = (float) (this.getHeight() / 2);
        } else {
            points[0] = (float) this.getWidth();
            points[1] = (float) this.getHeight();
            points[2] = 0.0F;
            points[3] = (float) this.getHeight();
            points[4] = (float) this.getWidth();
            points[5] = 0.0F;
            points[6] = 0.0F;
            points[7] = 0.0F;
            points[8] = (float) (this.getWidth() / 2);
            points[9] = (float) this.getHeight();
            points[10] = 0.0F;
            points[11] = (float) (this.getHeight() / 2);
            points[12] = (float) (this.getWidth() / 2);
            points[13] = 0.0F;
            points[14] = (float) this.getWidth();
            points[15] = (float) (this.getHeight() / 2);
        }

    }

    /**
     * src and dst serve as two-float scratch arrays; with a translate of (10, 20) and a 100 by 50
     * box the resulting center is (60, 45).
     */
    public final void mapCenter(PointF center, float[] dst, float[] src) {
        center.set((float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F);
        src[0] = center.x;
        src[1] = center.y;
        this.matrix.mapPoints(dst, src);
        center.set(dst[0], dst[1]);
    }

    // Maps the top edge (horizontal) or the right edge of the sticker into the given rect.
    private void mapBounds(RectF rect, boolean horizontal) {
        float[] mappedStart = new float[2];
        float[] start = new float[2];
        float[] mappedEnd = new float[2];
        float[] end = new float[2];
        // Horizontal runs from (0, 0) to (w, 0); otherwise from (w, 0) to (w, h). The rect holds
        // the two mapped endpoints rather than a sorted box, so left may exceed right.
        start[0] = horizontal ? 0.0F : (float) this.getWidth();
        start[1] = 0.0F;
        end[0] = (float) this.getWidth();
        end[1] = horizontal ? 0.0F : (float) this.getHeight();
        this.matrix.mapPoints(mappedStart, start);
        this.matrix.mapPoints(mappedEnd, end);
        rect.set(mappedStart[0], mappedStart[1], mappedEnd[0], mappedEnd[1]);
    }

    /**
     * Length of the mapped right edge, found by Pythagoras on its endpoints, so rotation does not
     * change it: a 2x scale with height 50 gives 100 at any angle.
     */
    public final float getScaledHeight() {
        RectF rect = new RectF();
        this.mapBounds(rect, false);
        double dxSquared = Math.pow((double) (rect.right - rect.left), 2.0D);
        return (float) Math.sqrt(dxSquared + Math.pow((double) (rect.bottom - rect.top), 2.0D));
    }

    /**
     * Same as getScaledHeight, using the mapped top edge.
     */
    public final float getScaledWidth() {
        RectF rect = new RectF();
        this.mapBounds(rect, true);
        double dxSquared = Math.pow((double) (rect.right - rect.left), 2.0D);
        return (float) Math.sqrt(dxSquared + Math.pow((double) (rect.bottom - rect.top), 2.0D));
    }

    /**
     * Reads MSCALE_X (index 0) and MSKEW_X (index 1); for a rotation by t these are cos t and -sin
     * t, so negating atan2 returns t, for example 30 after postRotate(30). A uniform scale does
     * not change the angle, and the result lies between -180 and 180.
     */
    private float updateRotation() {
        Matrix current = this.matrix;
        current.getValues(tempValues);
        double skew = (double) tempValues[1];
        current = this.matrix;
        current.getValues(tempValues);
        this.rotation = (float) Math.toDegrees(-Math.atan2(skew, (double) tempValues[0]));
        return this.rotation;
    }

    /**
     * Same angle formula as updateRotation, applied to any matrix and without storing the result.
     */
    private float extractRotation(Matrix source) {
        source.getValues(tempValues);
        double skew = (double) tempValues[1];
        source.getValues(tempValues);
        return (float) Math.toDegrees(-Math.atan2(skew, (double) tempValues[0]));
    }

    /**
     * Both the mapped reference points and point are turned back by the current angle about the
     * origin, then point is tested against the axis-aligned bounds of those points. point needs at
     * least two floats, and RectF.contains excludes the right and bottom edges.
     */
    public final boolean containsPoint(float[] point) {
        Matrix unrotate = new Matrix();
        unrotate.setRotate(-this.updateRotation());
        this.fillFlipMatrix(this.mappedMatrix);
        this.matrix.mapPoints(this.workMatrix, this.mappedMatrix);
        unrotate.mapPoints(this.flipMatrix, this.workMatrix);
        unrotate.mapPoints(this.tempPoint, point);
        computeBounds(this.bounds, this.flipMatrix);
        return this.bounds.contains(this.tempPoint[0], this.tempPoint[1]);
    }

    /**
     * Angle of the mapped bottom edge, from reference point 2 (indices 4, 5) to point 3 (indices
     * 6, 7). Unrotated and unflipped, this edge runs from (0, h) to (w, h) and gives 0; with flipX
     * the two points swap and the angle becomes 180.
     */
    public final float getRotateAngle() {
        this.fillFlipMatrix(this.basePoints);
        this.matrix.mapPoints(this.transformedPoints, this.basePoints);
        float startX = this.transformedPoints[4];
        float startY = this.transformedPoints[5];
        float endX = this.transformedPoints[6];
        float angle = (float) Math.toDegrees(Math.atan2((double) (this.transformedPoints[7] - startY),
                (double) (endX - startX)));
        this.rotateMatrix.reset();
        this.rotateMatrix.postRotate(angle);
        return this.extractRotation(this.rotateMatrix);
    }

    /**
     * Starts from an inverted infinite rect so the first pair sets every side, then widens it for
     * each x, y pair; an odd trailing value is ignored. Each coordinate is first rounded to one
     * decimal, so 99.96 counts as 100.0.
     */
    private static void computeBounds(RectF rect, float[] points) {
        rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY);

        for (int index = 1; index < points.length; index += 2) {
            float x = Math.round(points[index - 1] * 10.0F) / 10.0F;
            float y = Math.round(points[index] * 10.0F) / 10.0F;
            rect.left = x < rect.left ? x : rect.left;
            rect.top = y < rect.top ? y : rect.top;
            x = x > rect.right ? x : rect.right;
            rect.right = x;
            y = y > rect.bottom ? y : rect.bottom;
            rect.bottom = y;
        }

        // Has no effect once any pair was read; with no pairs it swaps the infinities.
        rect.sort();
    }
}
