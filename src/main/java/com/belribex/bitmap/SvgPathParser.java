package com.belribex.bitmap;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns SVG-style path data into an android Path. Any ASCII letter in the string starts a new
 * command. Each command reads its values from the text up to the next letter, in groups of a fixed
 * size, and is drawn once for each group.
 */
public class SvgPathParser {
    private static final String TAG = SvgPathParser.class.getSimpleName();
    // The number of values in one group of each command, by its lowercase letter.
    private static final String GROUP_COMMANDS = "zhvmltsqca";
    private static final int[] GROUP_SIZES = {0, 1, 1, 2, 2, 2, 4, 4, 6, 7};

    public static Path parsePathData(String str) {
        Path path = new Path();
        // WINDING fill means overlapping subpaths fill as one area instead of cutting holes.
        path.setFillType(Path.FillType.WINDING);

        // Holds the current point. H and V keep the other axis from it.
        PointF startPoint = new PointF();
        // Where the current subpath began. Z and z move the current point back there.
        PointF subpathStart = new PointF();
        // The second control point of the last curve, which a smooth curve after it reflects, and
        // that curve's command.
        PointF controlPoint = new PointF();
        int lastCmd = 0;

        List<Integer> list = findCommandIndices(str);

        for (int i = 0; i < list.size(); i++) {
            Integer start = list.get(i);

            String[] valArr = null;

            try {
                // The last command has no next letter, so its values run to the end of the string.
                valArr = extractArgs(str, list, i);
            } catch (Exception e) {
                // the command is skipped
            }

            // A command with nothing after it still gets one empty element from split. That is why
            // a Z or z still closes the path.
            if (valArr != null && valArr.length > 0) {

                int cmd = str.charAt(start);
                // A command followed by several groups of values is drawn once for each group. After
                // a moveTo the further pairs are lineTos.
                int kind = GROUP_COMMANDS.indexOf(Character.toLowerCase(cmd));
                int size = kind < 0 ? 0 : GROUP_SIZES[kind];
                String[] values = valArr;
                for (int group = 0; group < (size == 0 ? 1 : Math.max(1, values.length / size)); group++) {
                    valArr = Arrays.copyOfRange(values, group * size, group * size + size);
                    // Lowercase commands count their values from the current point, uppercase ones
                    // from the origin.
                    float offsetX = Character.isLowerCase(cmd) ? startPoint.x : 0;
                    float offsetY = Character.isLowerCase(cmd) ? startPoint.y : 0;
                    // S after C or S, and T after Q or T, start with the last control point reflected
                    // through the current point. After any other command they start at the current point.
                    boolean smooth = "CcSs".indexOf(lastCmd) >= 0 ? "Ss".indexOf(cmd) >= 0
                            : "QqTt".indexOf(lastCmd) >= 0 && "Tt".indexOf(cmd) >= 0;
                    float reflectX = smooth ? 2 * startPoint.x - controlPoint.x : startPoint.x;
                    float reflectY = smooth ? 2 * startPoint.y - controlPoint.y : startPoint.y;

                    switch (cmd) {
                        case (int) 'M':
                        case 'm':
                            // A bad or missing value throws out of parsePathData.
                            startPoint.set(offsetX + Float.parseFloat(valArr[0]), offsetY + Float.parseFloat(valArr[1]));
                            subpathStart.set(startPoint);
                            path.moveTo(startPoint.x, startPoint.y);
                            break;
                        case (int) 'L':
                        case 'l':
                            startPoint.set(offsetX + Float.parseFloat(valArr[0]), offsetY + Float.parseFloat(valArr[1]));
                            path.lineTo(startPoint.x, startPoint.y);
                            break;
                        case (int) 'H':
                            startPoint.set(Float.parseFloat(valArr[0]), startPoint.y);
                            path.lineTo(startPoint.x, startPoint.y);
                            break;
                        case 'h':
                            startPoint.set(offsetX + Float.parseFloat(valArr[0]), startPoint.y);
                            path.lineTo(startPoint.x, startPoint.y);
                            break;
                        case (int) 'V':
                            startPoint.set(startPoint.x, Float.parseFloat(valArr[0]));
                            path.lineTo(startPoint.x, startPoint.y);
                            break;
                        case 'v':
                            startPoint.set(startPoint.x, offsetY + Float.parseFloat(valArr[0]));
                            path.lineTo(startPoint.x, startPoint.y);
                            break;
                        case (int) 'C':
                        case 'c':
                            controlPoint.set(offsetX + Float.parseFloat(valArr[2]), offsetY + Float.parseFloat(valArr[3]));
                            startPoint.set(offsetX + Float.parseFloat(valArr[4]), offsetY + Float.parseFloat(valArr[5]));
                            path.cubicTo(offsetX + Float.parseFloat(valArr[0]), offsetY + Float.parseFloat(valArr[1]),
                                    offsetX + Float.parseFloat(valArr[2]), offsetY + Float.parseFloat(valArr[3]),
                                    offsetX + Float.parseFloat(valArr[4]), offsetY + Float.parseFloat(valArr[5]));
                            break;
                        case 's':
                        case (int) 'S':
                            // The current point moves to the end point only after the curve is added.
                            path.cubicTo(reflectX, reflectY, offsetX + Float.parseFloat(valArr[0]),
                                    offsetY + Float.parseFloat(valArr[1]), offsetX + Float.parseFloat(valArr[2]),
                                    offsetY + Float.parseFloat(valArr[3]));
                            controlPoint.set(offsetX + Float.parseFloat(valArr[0]), offsetY + Float.parseFloat(valArr[1]));
                            startPoint.set(offsetX + Float.parseFloat(valArr[2]), offsetY + Float.parseFloat(valArr[3]));
                            break;
                        case (int) 'Q':
                        case 'q':
                            controlPoint.set(offsetX + Float.parseFloat(valArr[0]), offsetY + Float.parseFloat(valArr[1]));
                            startPoint.set(offsetX + Float.parseFloat(valArr[2]), offsetY + Float.parseFloat(valArr[3]));
                            path.quadTo(offsetX + Float.parseFloat(valArr[0]), offsetY + Float.parseFloat(valArr[1]),
                                    offsetX + Float.parseFloat(valArr[2]), offsetY + Float.parseFloat(valArr[3]));
                            break;
                        case (int) 'T':
                        case 't':
                            path.quadTo(reflectX, reflectY, offsetX + Float.parseFloat(valArr[0]),
                                    offsetY + Float.parseFloat(valArr[1]));
                            controlPoint.set(reflectX, reflectY);
                            startPoint.set(offsetX + Float.parseFloat(valArr[0]), offsetY + Float.parseFloat(valArr[1]));
                            break;
                        case (int) 'A':
                        case 'a':
                            arcTo(path, startPoint, Float.parseFloat(valArr[0]), Float.parseFloat(valArr[1]),
                                    Float.parseFloat(valArr[2]), Float.parseFloat(valArr[3]) != 0, Float.parseFloat(valArr[4]) != 0,
                                    offsetX + Float.parseFloat(valArr[5]), offsetY + Float.parseFloat(valArr[6]));
                            startPoint.set(offsetX + Float.parseFloat(valArr[5]), offsetY + Float.parseFloat(valArr[6]));
                            break;
                        case (int) 'Z':
                        case 'z':
                            path.close();
                            startPoint.set(subpathStart);
                            break;
                        default:
                            break;
                    }
                    lastCmd = cmd;
                    cmd = cmd == 'M' ? 'L' : cmd == 'm' ? 'l' : cmd;
                }
            }
        }

        return path;
    }

    /**
     * Adds an elliptical arc from the current point to (x, y). Its centre and angles are found
     * from its end points as the SVG specification does. The pins parser draws its arcs here too.
     */
    public static void arcTo(Path path, PointF from, float rx, float ry, float rotation,
                              boolean largeArc, boolean sweep, float x, float y) {
        if (from.x == x && from.y == y) {
            return;
        }
        if (rx == 0 || ry == 0) {
            path.lineTo(x, y);
            return;
        }
        double cos = Math.cos(Math.toRadians(rotation)), sin = Math.sin(Math.toRadians(rotation));
        // Half the chord, turned to the ellipse's axes.
        double x1 = (cos * (from.x - x) + sin * (from.y - y)) / 2, y1 = (cos * (from.y - y) - sin * (from.x - x)) / 2;
        // Radii too small to span the chord grow until they just do.
        double a = Math.abs(rx), b = Math.abs(ry), grow = Math.sqrt(x1 * x1 / (a * a) + y1 * y1 / (b * b));
        if (grow > 1) {
            a *= grow;
            b *= grow;
        }
        // The centre, still in the ellipse's axes, lies on the side that the two flags choose.
        double root = (largeArc == sweep ? -1 : 1) * Math.sqrt(Math.max(0,
                (a * a * b * b - a * a * y1 * y1 - b * b * x1 * x1) / (a * a * y1 * y1 + b * b * x1 * x1)));
        double centreX1 = root * a * y1 / b, centreY1 = -root * b * x1 / a;
        float centreX = (float) (cos * centreX1 - sin * centreY1 + (from.x + x) / 2);
        float centreY = (float) (sin * centreX1 + cos * centreY1 + (from.y + y) / 2);
        double start = Math.toDegrees(Math.atan2((y1 - centreY1) / b, (x1 - centreX1) / a));
        double extent = Math.toDegrees(Math.atan2((-y1 - centreY1) / b, (-x1 - centreX1) / a)) - start;
        if (sweep && extent < 0) {
            extent += 360;
        } else if (!sweep && extent > 0) {
            extent -= 360;
        }
        // The path is turned so that the ellipse's axes lie level while the arc is added, then
        // turned back.
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, centreX, centreY);
        path.transform(matrix);
        path.arcTo(new RectF(centreX - (float) a, centreY - (float) b, centreX + (float) a, centreY + (float) b),
                (float) start, (float) extent, false);
        matrix.setRotate(rotation, centreX, centreY);
        path.transform(matrix);
    }

    private static String[] extractArgs(String str, List<Integer> list, int i) {
        // Commas, runs of white space and a minus sign, which starts a value, separate values. For
        // example, " 10,20  30-5 " gives ["10", "20", "30", "-5"].
        String replace = str.substring(list.get(i) + 1, i + 1 < list.size() ? list.get(i + 1) : str.length())
                .replace("-", " -").trim().replace(",", " ").replaceAll("\\s+", ",");

        String[] spl = replace.split(",");
        return replace.split(",");
    }

    /**
     * Collects the index of every ASCII letter in order. Exponent letters in numbers are counted
     * as command starts too.
     */
    private static List<Integer> findCommandIndices(String str) {
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ('A' <= c && c <= 'Z')
                list.add(i);
            else if ('a' <= c && c <= 'z') list.add(i);
        }

        return list;
    }

    /**
     * Scales and translates the given path in place and returns the same instance. A zero source
     * size makes the float scale infinite.
     */
    public static Path fitPathToBox(Path path, float srcWidth, float srcHeight, float dstWidth, float dstHeight, boolean stretch) {
        float scaleX = dstWidth / srcWidth;
        float scaleY = dstHeight / srcHeight;
        Matrix matrix = new Matrix();
        float translateX = 0.0F;
        float translateY = 0.0F;

        // keep the aspect ratio and center the path unless it should be stretched
        if (!stretch) {
            // Whatever the orientations of the source and the box, the smaller scale serves both
            // axes, so the whole source fits inside the box. For example, a 100x50 source in a
            // 200x200 box uses scale 2 and translateY (200 - 50 * 2) / 2 = 50.
            if (srcWidth >= srcHeight) {
                if (scaleX <= scaleY) {
                    translateY = (dstHeight - srcHeight * scaleX) / 2.0F;
                    scaleY = scaleX;
                } else {
                    translateX = (dstWidth - srcWidth * scaleY) / 2.0F;
                    scaleX = scaleY;
                }
            } else if (scaleX <= scaleY) {
                translateY = (dstHeight - srcHeight * scaleX) / 2.0F;
                scaleY = scaleX;
            } else {
                translateX = (dstWidth - srcWidth * scaleY) / 2.0F;
                scaleX = scaleY;
            }
        }

        // Scale goes first and translate is posted after it, so the offsets are in destination
        // pixels and are not scaled again.
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(translateX, translateY);
        path.transform(matrix);

        return path;
    }
}
