/*
 * Helpers for keeping a scaled and shifted rectangle over its bounds. One maps the rectangle's
 * corners through a scale-then-translate matrix, and the other derives the shift that brings those
 * mapped edges back to the bounds.
 */
package com.fenmevia.belribex.edit.widget.zoom;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class ZoomUtils {
    /**
     * Writes the corners in the order top-left, top-right, bottom-right, bottom-left into
     * srcCorners, which needs at least 8 slots, and maps them in place; for example, width 100,
     * height 50, scale 2 and offset (10,20) make the bottom-right corner (210,120).
     */
    public static float[] transformRectCorners(float[] srcCorners, Matrix outMatrix, float width, float height, float offsetX, float offsetY, float scaleX, float scaleY) {
        srcCorners[0] = 0;
        srcCorners[1] = 0;
        srcCorners[2] = width;
        srcCorners[3] = 0;
        srcCorners[4] = width;
        srcCorners[5] = height;
        srcCorners[6] = 0;
        srcCorners[7] = height;

        outMatrix.reset();
        outMatrix.postScale(scaleX, scaleY);
        outMatrix.postTranslate(offsetX, offsetY);
        outMatrix.mapPoints(srcCorners);

        return srcCorners;
    }

    // Shift that moves the mapped rect so it covers the given bounds again.
    public static PointF computeBoundsOffset(float[] corners, PointF outPoint, float minX, float minY, float maxX, float maxY) {
        float x1 = corners[0];
        float y1 = corners[1];
        float x2 = corners[2];
        float y3 = corners[5];
        float x = 0;
        float y = 0;

        // Only the top-left x and y, the top-right x and the bottom-right y are read. The right
        // and bottom gaps are checked first, so a rect smaller than the bounds is pushed to the
        // right or bottom edge; for example, x running from 10 to 210 with bounds 0 to 300 gives x
        // = 90.
        if (x2 < maxX) {
            x = maxX - x2;
        }
        else if (x1 > minX) {
            x = minX - x1;
        }

        if (y3 < maxY) {
            y = maxY - y3;
        }
        else if (y1 > minY) {
            y = minY - y1;
        }

        outPoint.set(x, y);
        return outPoint;
    }
}
