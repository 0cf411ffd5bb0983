/*
 * Traces the outlines of non-transparent regions in a bitmap as Android Path objects.
 * traceOutlines collects each transparent pixel that has a non-transparent pixel among its eight
 * neighbours and indexes these points by an "x,y" string key. buildPaths then repeatedly starts a
 * chain at the first remaining point and follows findNextPoint from neighbour to neighbour,
 * removing points from the list and map as it goes, so each point joins at most one chain as a
 * step. The tracing methods are static and do not use the singleton instance.
 */
package com.fenmevia.belribex.edit.cache;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutlineTracer {

    private static OutlineTracer instance;

    private OutlineTracer() {
    }

    /**
     * Creates the single instance on the first call, checking again under the class lock so that
     * concurrent first calls do not each construct one.
     */
    public static OutlineTracer getInstance() {
        if (null == instance) {
            synchronized (OutlineTracer.class) {
                if (null == instance) {
                    instance = new OutlineTracer();
                }
            }
        }
        return instance;
    }


    public static List<Path> traceOutlines(Bitmap bitmap) {

        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();

        List<Point> pointList = new ArrayList<>();

        Map<String, Point> pointMap = new HashMap<>();

        // Pixels are read once into a row-major array, so pixel (x, y) sits at index y * width +
        // x.
        int[] allPixels = new int[imgWidth * imgHeight];
        bitmap.getPixels(allPixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);


        // Iterate over all pixels
        for (int y = 0; y < imgHeight; y++) {

            for (int x = 0; x < imgWidth; x++) {
                // Border pixels are skipped so that all eight neighbour reads stay in bounds. A
                // bitmap narrower or shorter than 3 pixels therefore yields no points and no
                // paths.
                if ((x > 0) && (y > 0) && (x < (imgWidth - 1)) && (y < (imgHeight - 1))) {
                    // looking for transparent
                    if (allPixels[y * imgWidth + x] == Color.TRANSPARENT) {

                        // check around pixels
                        int L = allPixels[y * imgWidth + (x - 1)];
                        int T = allPixels[(y - 1) * imgWidth + x];
                        int R = allPixels[y * imgWidth + (x + 1)];
                        int B = allPixels[(y + 1) * imgWidth + x];
                        int LT = allPixels[(y - 1) * imgWidth + (x - 1)];
                        int TR = allPixels[(y - 1) * imgWidth + (x + 1)];
                        int RB = allPixels[(y + 1) * imgWidth + (x + 1)];
                        int BL = allPixels[(y + 1) * imgWidth + (x - 1)];

                        // A transparent pixel with at least one non-zero neighbour is an edge
                        // point, so the outline lies just outside the opaque area. Only the exact
                        // value 0 counts as transparent, so a pixel with zero alpha but non-zero
                        // colour bits counts as opaque.
                        if (L != Color.TRANSPARENT || T != Color.TRANSPARENT || R != Color.TRANSPARENT ||
                                B != Color.TRANSPARENT || LT != Color.TRANSPARENT || TR != Color.TRANSPARENT ||
                                RB != Color.TRANSPARENT || BL != Color.TRANSPARENT) {

                            Point point = new Point(x, y);
                            pointList.add(point);

                            // The string key lets findNextPoint look up each neighbour directly
                            // instead of scanning the list.
                            pointMap.put(x + "," + y, point);

                        }

                    }
                }
            }
        }

        return buildPaths(pointList, pointMap);

    }

    private static List<Path> buildPaths(List<Point> pointList,
                                         Map<String, Point> pointMap) {

        Point temp;
        RectF rectF = new RectF();
        List<Path> paths = new ArrayList<>();

        // Because the scan ran row by row, each chain starts at the topmost, then leftmost, point
        // still left.
        while (pointList.size() > 0) {

            Path path = new Path();

            Point first = pointList.get(0);
            temp = first;
            path.moveTo(temp.x, temp.y);
            // findNextPoint removes each point it returns from the map, so a chain never steps to
            // the same point twice. The start point stays in the map, though, and can be reached
            // again as the chain's last step.
            while (null != (temp = findNextPoint(pointMap, temp))) {
                path.lineTo(temp.x, temp.y);
                pointList.remove(temp);
            }
            // The loop removes only the points it steps to, so the start point is removed from the
            // list here to guarantee the outer loop ends.
            pointList.remove(first);

            // Only a chain that Path.isRect reports as a rectangle is closed; other chains stay
            // open.
            if (path.isRect(rectF)) {
                path.close();
            }

            paths.add(path);

        }

        return paths;
    }

    /**
     * Tries the eight neighbours in a fixed order: right, top, bottom, left, then top-left,
     * top-right, bottom-right, bottom-left. It returns the first one present, removing it from the
     * map, or null when none is present. Edge-adjacent steps therefore win over diagonal ones.
     * Example: from (5,5) with both (6,5) and (5,4) present, (6,5) is chosen.
     */
    private static Point findNextPoint(Map<String, Point> pointMap, Point currPoint) {

        String L = (currPoint.x - 1) + "," + currPoint.y;
        String T = currPoint.x + "," + (currPoint.y - 1);
        String R = (currPoint.x + 1) + "," + currPoint.y;
        String B = currPoint.x + "," + (currPoint.y + 1);
        String LT = (currPoint.x - 1) + "," + (currPoint.y - 1);
        String TR = (currPoint.x + 1) + "," + (currPoint.y - 1);
        String RB = (currPoint.x + 1) + "," + (currPoint.y + 1);
        String BL = (currPoint.x - 1) + "," + (currPoint.y + 1);

        Point point;

        point = pointMap.get(R);
        if (null != point) {
            pointMap.remove(R);
            return point;
        } else {
            point = pointMap.get(T);
            if (null != point) {
                pointMap.remove(T);
                return point;
            } else {
                point = pointMap.get(B);
                if (null != point) {
                    pointMap.remove(B);
                    return point;
                } else {
                    point = pointMap.get(L);
                    if (null != point) {
                        pointMap.remove(L);
                        return point;
                    } else {
                        point = pointMap.get(LT);
                        if (null != point) {
                            pointMap.remove(LT);
                            return point;
                        } else {
                            point = pointMap.get(TR);
                            if (null != point) {
                                pointMap.remove(TR);
                                return point;
                            } else {
                                point = pointMap.get(RB);
                                if (null != point) {
                                    pointMap.remove(RB);
                                    return point;
                                } else {
                                    point = pointMap.get(BL);
                                    if (null != point) {
                                        pointMap.remove(BL);
                                        return point;
                                    } else {
                                        return null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

}
