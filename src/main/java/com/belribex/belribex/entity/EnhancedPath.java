/*
 * Bundles an android Path with a stroke width, a scale and a Matrix. setMatrix copies the
 * argument's values into the bean's own Matrix, but getMatrix hands back that same instance, so
 * editing the returned Matrix changes the stored transform.
 */
package com.belribex.belribex.entity;

import android.graphics.Matrix;
import android.graphics.Path;

public class EnhancedPath {
    private Path mPath;
    private float mStrokeWidth;
    private float mScale = 1.0F;
    private Matrix mMatrix = new Matrix();


    public EnhancedPath(Path mPath, float strokeWidth, float scale) {
        this.mPath = mPath;
        this.mStrokeWidth = strokeWidth;
        this.mScale = scale;
    }

    public Path getPath() {
        return this.mPath;
    }

    public float getStrokeWidth() {
        return this.mStrokeWidth;
    }

    /**
     * The int argument is widened to float, so a fractional width can only be given through the
     * constructor.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.mStrokeWidth = (float) strokeWidth;
    }

    public void setMatrix(Matrix matrix) {
        this.mMatrix.set(matrix);
    }

    public Matrix getMatrix() {
        return this.mMatrix;
    }

    public float getScale() {
        return this.mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }
}
