/*
 * Bundles a Path with its stroke width, a scale that starts at 1 and a Matrix; the Path is kept by
 * reference, while matrix values are copied into an instance this object owns.
 */
package com.belribex.belribex.data;

import android.graphics.Matrix;
import android.graphics.Path;

public final class StrokePath {
    private Path mPath;
    private float mStrokeWidth;
    private float mScale = 1.0f;
    private Matrix mMatrix = new Matrix();

    public StrokePath(Path path, float strokeWidth, float scale) {
        this.mPath = path;
        this.mStrokeWidth = strokeWidth;
        this.mScale = scale;
    }

    public final Path getPath() {
        return this.mPath;
    }

    public final float getStrokeWidth() {
        return this.mStrokeWidth;
    }

    /**
     * Takes an int, which is widened to the float field.
     */
    public final void setStrokeWidth(int strokeWidth) {
        this.mStrokeWidth = strokeWidth;
    }

    /**
     * Matrix.set copies the values, so later changes to the argument do not reach this object;
     * getMatrix, however, hands out the owned instance itself.
     */
    public final void setMatrix(Matrix matrix) {
        this.mMatrix.set(matrix);
    }

    public final Matrix getMatrix() {
        return this.mMatrix;
    }

    public final float getScale() {
        return this.mScale;
    }

    public final void setScale(float scale) {
        this.mScale = scale;
    }
}
