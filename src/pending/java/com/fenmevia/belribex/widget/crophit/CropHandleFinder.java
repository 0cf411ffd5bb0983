/*
 * Hit-tests a crop rectangle for a touch and measures how far the touch sits from the handle it
 * grabbed. detectHandle turns a touch point into a corner, edge or CENTER handle, and
 * computeHandleOffset gives the offset that, added to the touch point, lands on that handle's
 * corner, edge or centre.
 */
package com.fenmevia.belribex.widget.crophit;

import android.graphics.PointF;

import com.fenmevia.belribex.widget.handle.CropHandle;

public final class CropHandleFinder {

    /**
     * Writes the offset into pointF; edge handles leave the other axis at 0. TOP_LEFT on a box at
     * left 100, top 50 touched at (110,60) gives (-10,-10).
     */
    public static void computeHandleOffset(CropHandle cropHandle, float x, float y, float left, float top, float right, float bottom, PointF pointF) {
        float offsetY;
        float offsetX = 0.0f;
        switch (cropHandle) {
            case TOP_LEFT:
                offsetY = top - y;
                offsetX = left - x;
                break;
            case TOP_RIGHT:
                offsetY = top - y;
                offsetX = right - x;
                break;
            case BOTTOM_LEFT:
                offsetY = bottom - y;
                offsetX = left - x;
                break;
            case BOTTOM_RIGHT:
                offsetY = bottom - y;
                offsetX = right - x;
                break;
            case LEFT:
                offsetX = left - x;
                offsetY = 0.0f;
                break;
            case TOP:
                offsetY = top - y;
                offsetX = 0.0f;
                break;
            case RIGHT:
                offsetX = right - x;
                offsetY = 0.0f;
                break;
            case BOTTOM:
                offsetY = bottom - y;
                offsetX = 0.0f;
                break;
            // CENTER measures to the box centre, so a drag can keep the grip point where it was.
            case CENTER:
                float centerOffsetX = ((right + left) / 2.0f) - x;
                offsetY = ((bottom + top) / 2.0f) - y;
                offsetX = centerOffsetX;
                break;
            // Any other handle yields (0,0).
            default:
                offsetY = 0.0f;
                break;
        }
        pointF.x = offsetX;
        pointF.y = offsetY;
    }

    /**
     * Returns the handle of the given rectangle that lies within targetRadius of (x, y), or null if none does.
     */
    public static CropHandle detectHandle(float x, float y, float left, float top, float right, float bottom, float targetRadius) {
        CropHandle cropHandle = null;
        // Corners come first with a strict distance test, so a touch near both a corner and an
        // edge midpoint picks the corner.
        if (((float) Math.sqrt((double) (((left - x) * (left - x)) + ((top - y) * (top - y))))) < targetRadius) {
            cropHandle = CropHandle.TOP_LEFT;
        } else if (((float) Math.sqrt((double) (((right - x) * (right - x)) + ((top - y) * (top - y))))) < targetRadius) {
            cropHandle = CropHandle.TOP_RIGHT;
        } else if (((float) Math.sqrt((double) (((left - x) * (left - x)) + ((bottom - y) * (bottom - y))))) < targetRadius) {
            cropHandle = CropHandle.BOTTOM_LEFT;
        } else if (((float) Math.sqrt((double) (((right - x) * (right - x)) + ((bottom - y) * (bottom - y))))) < targetRadius) {
            cropHandle = CropHandle.BOTTOM_RIGHT;
        } else if (!(Float.POSITIVE_INFINITY <= targetRadius)) {
            // Edge midpoints come next; on a box at 0,0,200,100 with radius 20, a touch at (100,5)
            // is 5 from the top midpoint and gives TOP.
            if (((float) Math.sqrt((double) ((((((right - left) / 2.0f) + left) - x) * ((((right - left) / 2.0f) + left) - x)) + ((top - y) * (top - y))))) <= targetRadius) {
                cropHandle = CropHandle.TOP;
            } else if (((float) Math.sqrt((double) (((((bottom - top) / 2.0f) + top - y) * (((bottom - top) / 2.0f) + top - y)) + ((left - x) * (left - x))))) <= targetRadius) {
                cropHandle = CropHandle.LEFT;
            } else if (((float) Math.sqrt((double) (((((bottom - top) / 2.0f) + top - y) * (((bottom - top) / 2.0f) + top - y)) + ((right - x) * (right - x))))) <= targetRadius) {
                cropHandle = CropHandle.RIGHT;
            } else if (((float) Math.sqrt((double) (((((right - left) / 2.0f) + left) - x) * ((((right - left) / 2.0f) + left) - x) + ((bottom - y) * (bottom - y))))) <= targetRadius) {
                cropHandle = CropHandle.BOTTOM;
            } else if (x > left && x < right && Math.abs(y - top) <= targetRadius) {
                cropHandle = CropHandle.CENTER;
            } else if (x > left && x < right && Math.abs(y - bottom) <= targetRadius) {
                cropHandle = CropHandle.CENTER;
            } else if (Math.abs(x - left) <= targetRadius && y > top && y < bottom) {
                cropHandle = CropHandle.CENTER;
            } else if (Math.abs(x - right) <= targetRadius && y > top && y < bottom) {
                cropHandle = CropHandle.CENTER;
            } else if (x >= left && x <= right && y >= top && y <= bottom) {
                cropHandle = CropHandle.CENTER;
            }
        }
        return cropHandle;
    }
}
