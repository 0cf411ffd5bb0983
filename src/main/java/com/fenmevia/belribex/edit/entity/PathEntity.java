package com.fenmevia.belribex.edit.entity;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * One stroke of the cut-out view (undo/redo entry): its path and paint, draw mode, bounds, and a
 * copy of the image matrix values at the time it was drawn.
 */
public class PathEntity {
    private final Path path;
    private final Paint paint;
    private Enum<?> drawMode; // CutoutView.CutoutMode
    private RectF rect;
    private float[] matrixArray;

    public PathEntity(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() { return path; }
    public Paint getPaint() { return paint; }
    public void setDrawMode(Enum<?> drawMode) { this.drawMode = drawMode; }
    public void setRect(RectF rect) { this.rect = rect; }
    public float[] getMatrixArray() { return matrixArray; }
    public void setMatrixArray(float[] matrixArray) { this.matrixArray = matrixArray.clone(); }
}
