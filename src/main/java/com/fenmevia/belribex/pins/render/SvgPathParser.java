/*
 * Turns an SVG path data string into an android Path. findCommandIndices marks where every letter
 * sits, and extractArgs cuts the text between one letter and the next into value strings. parse
 * walks those commands in order, splits each one's values into fixed-size groups and issues one
 * moveTo, lineTo, cubicTo, quadTo, close or shared arcTo call per group. Across commands it
 * carries the current point, the start of the current subpath, the last control point and the
 * previous letter, which relative, close and smooth commands depend on. All of this state lives in
 * locals of a single parse call.
 */
package com.fenmevia.belribex.pins.render;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SvgPathParser {

    private static final String TAG = SvgPathParser.class.getSimpleName();
    // the number of values in one group of each command, by its lowercase letter
    private static final String GROUP_COMMANDS = "zhvmltsqca";
    /**
     * Entries line up by position with the letters in GROUP_COMMANDS, so 'c' at index 8 takes 6
     * values and 'a' at index 9 takes 7. The 0 for 'z' makes a close run once with no values.
     */
    private static final int[] GROUP_SIZES = {0, 1, 1, 2, 2, 2, 4, 4, 6, 7};


    /**
     * Parse an SVG path string, which has the format as defined by the SVG xml schema.
     *
     * @param pathData A string that conforms to the SVG schemas path data format.
     * @return A path that is defined by the string.
     */
    public static Path parse(String pathData) {

        Path path = new Path();
        // SVG paths use the nonzero fill rule, which Path.FillType.WINDING matches
        path.setFillType(Path.FillType.WINDING);

        // The current point starts at (0, 0), so a path that opens with a lowercase m counts its
        // first pair from the origin.
        PointF pointMark = new PointF();
        // where the current subpath began; a close command returns the current point there
        PointF subpathMark = new PointF();
        // the second control point of the last curve, which a smooth curve after it reflects, and that command
        PointF controlMark = new PointF();
        // 0 matches none of the curve letters, so an S or T at the very start of the data is never
        // treated as smooth.
        char lastCommand = 0;
        Integer curCommandIndex = null;

        // Every letter's position, upper or lower case, is taken as the start of a command, and
        // each command's values run to the next letter or to the end of the string.
        List<Integer> commandIndexArr = findCommandIndices(pathData);
        String[] args;

        for (int para = 0; para < commandIndexArr.size(); para++) {

            curCommandIndex = commandIndexArr.get(para);
            // Any exception while cutting out the values drops just that command, and parsing goes
            // on with the next letter.
            try {
                args = extractArgs(pathData, commandIndexArr, para);
            } catch (Exception ignored) {
                continue;
            }

            // Splitting an empty remainder gives one empty string rather than an empty array, so a
            // close command followed by nothing still passes this check and reaches the switch.
            if (args == null || args.length <= 0) {
                continue;
            }

            // a command followed by several groups of values is drawn once for each group
            char command = pathData.charAt(curCommandIndex);
            int kind = GROUP_COMMANDS.indexOf(Character.toLowerCase(command));
            // A letter not in GROUP_COMMANDS gets size 0 and runs once; no case matches it, but it
            // still becomes lastCommand.
            int size = kind < 0 ? 0 : GROUP_SIZES[kind];
            String[] values = args;
            // Groups are counted by integer division, so "L 1 2 3 4" draws two lines and a fifth
            // stray value is ignored. With fewer values than one group the loop still runs once,
            // and copyOfRange pads the missing entries with null, which Float.parseFloat rejects
            // with an exception that leaves parse.
            for (int group = 0; group < (size == 0 ? 1 : Math.max(1, values.length / size)); group++) {
                args = Arrays.copyOfRange(values, group * size, group * size + size);
                // the current point before this command, from which lowercase commands count their values
                float markX = pointMark.x, markY = pointMark.y;
                // S after C or S, and T after Q or T, start with the last control point reflected through
                // the current point; after any other command they start at the current point
                boolean smooth = "CcSs".indexOf(lastCommand) >= 0 ? "Ss".indexOf(command) >= 0
                        : "QqTt".indexOf(lastCommand) >= 0 && "Tt".indexOf(command) >= 0;
                // For example, a previous C whose second control point was (10, 10) and which
                // ended at (20, 20) makes the next S start with control point (2*20-10, 2*20-10) =
                // (30, 30).
                float reflectX = smooth ? 2 * markX - controlMark.x : markX;
                float reflectY = smooth ? 2 * markY - controlMark.y : markY;
                switch (command) {
                    // absolute commands

                    case 'M': // moveTo command
                        // Recording the subpath start here is what lets a later Z or z bring the
                        // current point back to this spot.
                        pointMark.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                        subpathMark.set(pointMark);
                        path.moveTo(pointMark.x, pointMark.y);
                        break;

                    case 'L': // lineTo command
                        pointMark.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                        path.lineTo(pointMark.x, pointMark.y);
                        break;

                    case 'H': // horizontal lineTo command
                        pointMark.set(Float.parseFloat(args[0]), pointMark.y);
                        path.lineTo(pointMark.x, pointMark.y);
                        break;

                    case 'V': // vertical lineTo command
                        pointMark.set(pointMark.x, Float.parseFloat(args[0]));
                        path.lineTo(pointMark.x, pointMark.y);
                        break;

                    case 'C': // cubicTo command
                        // Only the second control point is kept, because a following S or s
                        // reflects that one.
                        controlMark.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                        pointMark.set(Float.parseFloat(args[4]), Float.parseFloat(args[5]));
                        path.cubicTo(Float.parseFloat(args[0]), Float.parseFloat(args[1]),
                                Float.parseFloat(args[2]), Float.parseFloat(args[3]),
                                Float.parseFloat(args[4]), Float.parseFloat(args[5]));
                        break;

                    case 'S': // smooth cubicTo command
                        // The first control point is the reflection worked out above; the control
                        // point given in the values becomes the one any further S reflects.
                        path.cubicTo(reflectX, reflectY, Float.parseFloat(args[0]), Float.parseFloat(args[1]),
                                Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                        controlMark.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                        pointMark.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                        break;

                    case 'Q': // quadratic Bezier's curve
                        // The single control point of a quadratic is kept so that a following T or
                        // t can reflect it.
                        controlMark.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                        pointMark.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                        path.quadTo(Float.parseFloat(args[0]), Float.parseFloat(args[1]),
                                Float.parseFloat(args[2]), Float.parseFloat(args[3]));
                        break;

                    case 'T': // smooth quadraticTo command
                        path.quadTo(reflectX, reflectY, Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                        // The reflected point is stored as the new control point, so in a run of T
                        // commands each one reflects the control point the previous T computed.
                        controlMark.set(reflectX, reflectY);
                        pointMark.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                        break;

                    case 'A': // elliptical arc command
                        // The arc is handed the current point before it moves, as its start. It
                        // then gets the seven values in SVG order: two radii, rotation, large-arc
                        // flag, sweep flag and end point, with any nonzero flag value read as
                        // true. Afterwards the end point becomes the current point.
                        com.belribex.bitmap.SvgPathParser.arcTo(path, pointMark,
                                Float.parseFloat(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]),
                                Float.parseFloat(args[3]) != 0, Float.parseFloat(args[4]) != 0,
                                Float.parseFloat(args[5]), Float.parseFloat(args[6]));
                        pointMark.set(Float.parseFloat(args[5]), Float.parseFloat(args[6]));
                        break;

                    case 'Z': // close command
                        // After closing, the current point returns to the subpath start, so a
                        // relative command that follows counts from there rather than from the
                        // last drawn point.
                        path.close();
                        pointMark.set(subpathMark);
                        break;

                    // lowercase commands, their values relative to the current point
                    case 'm':
                        // markX and markY are refreshed for each group, so "m 10 10 5 5" moves to
                        // (10, 10) and then, as an l, draws to (15, 15).
                        pointMark.set(markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]));
                        subpathMark.set(pointMark);
                        path.moveTo(pointMark.x, pointMark.y);
                        break;

                    case 'l':
                        pointMark.set(markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]));
                        path.lineTo(pointMark.x, pointMark.y);
                        break;

                    case 'h':
                        pointMark.set(markX + Float.parseFloat(args[0]), pointMark.y);
                        path.lineTo(pointMark.x, pointMark.y);
                        break;

                    case 'v':
                        pointMark.set(pointMark.x, markY + Float.parseFloat(args[0]));
                        path.lineTo(pointMark.x, pointMark.y);
                        break;

                    case 'c':
                        // All three points count from the same start point rather than from each
                        // other: from (5, 5), "c 1 1 2 2 3 3" gives control points (6, 6) and (7,
                        // 7) and ends at (8, 8).
                        controlMark.set(markX + Float.parseFloat(args[2]), markY + Float.parseFloat(args[3]));
                        pointMark.set(markX + Float.parseFloat(args[4]), markY + Float.parseFloat(args[5]));
                        path.cubicTo(markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]),
                                markX + Float.parseFloat(args[2]), markY + Float.parseFloat(args[3]),
                                markX + Float.parseFloat(args[4]), markY + Float.parseFloat(args[5]));
                        break;

                    case 's':
                        path.cubicTo(reflectX, reflectY,
                                markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]),
                                markX + Float.parseFloat(args[2]), markY + Float.parseFloat(args[3]));
                        controlMark.set(markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]));
                        pointMark.set(markX + Float.parseFloat(args[2]), markY + Float.parseFloat(args[3]));
                        break;

                    case 'q':
                        controlMark.set(markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]));
                        pointMark.set(markX + Float.parseFloat(args[2]), markY + Float.parseFloat(args[3]));
                        path.quadTo(markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]),
                                markX + Float.parseFloat(args[2]), markY + Float.parseFloat(args[3]));
                        break;

                    case 't':
                        path.quadTo(reflectX, reflectY,
                                markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]));
                        controlMark.set(reflectX, reflectY);
                        pointMark.set(markX + Float.parseFloat(args[0]), markY + Float.parseFloat(args[1]));
                        break;

                    case 'a':
                        // Only the end point is offset by the current point; the radii, rotation
                        // and flags are used as written.
                        com.belribex.bitmap.SvgPathParser.arcTo(path, pointMark,
                                Float.parseFloat(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]),
                                Float.parseFloat(args[3]) != 0, Float.parseFloat(args[4]) != 0,
                                markX + Float.parseFloat(args[5]), markY + Float.parseFloat(args[6]));
                        pointMark.set(markX + Float.parseFloat(args[5]), markY + Float.parseFloat(args[6]));
                        break;

                    case 'z':
                        path.close();
                        pointMark.set(subpathMark);
                        break;
                }
                // lastCommand records the letter actually used for this group, so after the first
                // pair of an M the later pairs are remembered as L.
                lastCommand = command;
                // after a moveTo the further pairs are lineTos
                command = command == 'M' ? 'L' : command == 'm' ? 'l' : command;
            }

        }

        return path;
    }


    /**
     * Takes the text after the command letter up to the next letter, or to the end of the data,
     * and returns its values as strings. For example, "M10-5,3" becomes "10 -5,3", then "10 -5 3",
     * then "10,-5,3", and finally ["10", "-5", "3"].
     */
    private static String[] extractArgs(String pathData, List<Integer> commandIndexArr, int curPosOfCommandIndex) {

        // Trimming after the minus replacement removes the space placed before a leading minus;
        // without it, that space would turn into an empty first value.
        String pointString = pathData.substring(commandIndexArr.get(curPosOfCommandIndex) + 1,
                curPosOfCommandIndex + 1 < commandIndexArr.size()
                        ? commandIndexArr.get(curPosOfCommandIndex + 1) : pathData.length()).replace("-", " -").trim();

        // commas, runs of white space and a minus sign (which starts a value, as in "1-13.18") separate values
        pointString = pointString.replace(",", " ");
        // Runs of spaces collapse to one comma, so a separator such as ", " does not produce an
        // empty value between two numbers.
        pointString = pointString.replaceAll("\\s+", ",");

        String[] pointStringArr = pointString.split(",");
        new StringBuilder("pointString.split:")
                .append(Arrays.toString(pointStringArr));

        return pointString.split(",");
    }


    /**
     * Both ranges are plain ASCII letters, so any letter starts a new command, including letters
     * that are not path commands.
     */
    private static List<Integer> findCommandIndices(String pathData) {
        List<Integer> commandIndexArr = new ArrayList<>();

        for (int index = 0; index < pathData.length(); index++) {
            char command = pathData.charAt(index);
            if ('A' <= command && command <= 'Z') {
                commandIndexArr.add(index);
            } else if ('a' <= command && command <= 'z') {
                commandIndexArr.add(index);
            }
        }
        return commandIndexArr;
    }
}
