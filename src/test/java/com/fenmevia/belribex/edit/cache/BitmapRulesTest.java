package com.fenmevia.belribex.edit.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.fenmevia.belribex.edit.widget.CutoutView;
import com.fenmevia.belribex.pins.render.SvgPathParser;

/** The bitmap rules the cut-out and blur panels rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapRulesTest {
    @Test
    public void stackBlurSoftensAStepEdgeSymmetricallyAndKeepsFlatAreas() {
        // left half black, right half white
        Bitmap step = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 4; y++) step.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
        Bitmap out = StackBlur.blur(step, 3);
        int[] red = new int[20];
        for (int x = 0; x < 20; x++) red[x] = Color.red(out.getPixel(x, 2));
        assertEquals(0, red[0]);
        assertEquals(255, red[19]);
        for (int d = 0; d < 10; d++) assertEquals(255, red[9 - d] + red[10 + d]);
        assertTrue(red[9] > 0 && red[9] < 128 && red[10] > 128 && red[10] < 255);
        for (int x = 1; x < 20; x++) assertTrue(red[x] >= red[x - 1]);
        assertEquals(Color.BLACK, step.getPixel(9, 0));
    }

    @Test
    public void trimTransparentCutsToTheOpaqueBoundsOrGivesNothing() {
        Bitmap b = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.TRANSPARENT);
        assertNull(BitmapTrimmer.trimTransparent(b).first);
        b.setPixel(2, 3, Color.RED);
        b.setPixel(6, 5, Color.BLUE);
        Pair<Bitmap, int[]> trimmed = BitmapTrimmer.trimTransparent(b);
        assertArrayEquals(new int[]{2, 3, 7, 6}, trimmed.second);
        assertEquals(5, trimmed.first.getWidth());
        assertEquals(3, trimmed.first.getHeight());
        assertEquals(Color.RED, trimmed.first.getPixel(0, 0));
    }

    @Test
    public void intervalTimerRejectsClicksInsideTheIntervalAndEachClickRestartsIt() {
        IntervalTimer timer = new IntervalTimer(1000);
        assertEquals(false, timer.isFastClick());
        assertEquals(true, timer.isFastClick());
        timer.lastTickTime = System.currentTimeMillis() - 500;
        assertEquals(true, timer.isFastClick());
        assertTrue(System.currentTimeMillis() - timer.lastTickTime < 500);
        timer.lastTickTime = System.currentTimeMillis() - 1500;
        assertEquals(false, timer.isFastClick());
    }

    private static RectF bounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void shapePathDataIsReadWithCommasRunsOfWhiteSpaceRelativeCommandsAndItsLastCommand() {
        // x and y joined by a comma; the last command (the line) is drawn too
        assertEquals(new RectF(10, 20, 40, 20), bounds(SvgPathParser.parse("M10,20L40,20")));
        // two spaces, a tab and a line break between values
        assertEquals(new RectF(10, 20, 40, 20), bounds(SvgPathParser.parse("M10  20\tL40\n20")));
        // a minus sign starts a new value
        assertEquals(new RectF(-20, -30, 0, -10), bounds(SvgPathParser.parse("M0-10L-20-30")));
        // lowercase values count from the current point, and after z from the subpath's start
        assertEquals(new RectF(10, 20, 40, 60),
                bounds(SvgPathParser.parse("M10 20 l30 0 c0 10 0 30 0 40 h-30 z m5 5 l10 10")));
    }

    @Test
    public void shapePathDataReflectsTheLastControlPointInSmoothCurves() {
        // S and s start with the cubic's second control point (10,-10) mirrored through (10,0)
        assertEquals(new RectF(0, -10, 20, 10), bounds(SvgPathParser.parse("M0 0 C0 -10 10 -10 10 0 S20 0 20 0")));
        assertEquals(new RectF(0, -10, 20, 10), bounds(SvgPathParser.parse("M0 0 c0 -10 10 -10 10 0 s10 0 10 0")));
        // T and t mirror the quadratic's control point (5,-10) to (15,10), and the next T mirrors that one
        assertEquals(new RectF(0, -10, 30, 10), bounds(SvgPathParser.parse("M0 0 Q5 -10 10 0 T20 0 T30 0")));
        assertEquals(new RectF(0, -10, 30, 10), bounds(SvgPathParser.parse("M0 0 q5 -10 10 0 t10 0 t10 0")));
        // after a curve of the other kind they start at the current point
        assertEquals(new RectF(0, -10, 20, 0), bounds(SvgPathParser.parse("M0 0 C0 -10 10 -10 10 0 T20 0")));
    }

    @Test
    public void shapePathDataDrawsACommandOnceForEachGroupOfValuesAfterIt() {
        // after a moveTo the further pairs are lineTos, absolute or relative as the moveTo
        assertEquals(new RectF(0, 0, 10, 10), bounds(SvgPathParser.parse("M0 0 10 0 10 10 0 10 z")));
        assertEquals(new RectF(5, 5, 15, 15), bounds(SvgPathParser.parse("m5 5 10 0 0 10 z")));
        // two lines and two curves after one letter each; the second relative curve counts from the first's end
        assertEquals(new RectF(0, 0, 30, 20),
                bounds(SvgPathParser.parse("M0 0 L10 0 10 10 C10 20 20 20 20 10 20 0 30 0 30 10")));
        assertEquals(new RectF(0, 0, 20, 10), bounds(SvgPathParser.parse("M0 0 c0 10 10 10 10 0 0 10 10 10 10 0")));
    }

    private static Rect rounded(Path path) {
        Rect rounded = new Rect();
        bounds(path).round(rounded);
        return rounded;
    }

    @Test
    public void shapePathDataDrawsEllipticalArcs() {
        // half circles from (0,0) to (100,0): sweep 1 bends up, sweep 0 down; radii too small to span the chord grow
        assertEquals(new Rect(0, -50, 100, 0), rounded(SvgPathParser.parse("M0 0 A50 50 0 0 1 100 0")));
        assertEquals(new Rect(0, 0, 100, 50), rounded(SvgPathParser.parse("M0 0 a50 50 0 0 0 100 0")));
        assertEquals(new Rect(0, -50, 100, 0), rounded(SvgPathParser.parse("M0 0 A10 10 0 0 1 100 0")));
        // the large arc, three quarters of a circle about (50,0)
        assertEquals(new Rect(0, -50, 100, 50), rounded(SvgPathParser.parse("M0 0 A50 50 0 1 1 50 50")));
        // an ellipse turned upright: half of it, 25 wide and 100 high
        assertEquals(new Rect(0, 0, 25, 100), rounded(SvgPathParser.parse("M0 0 A50 25 90 0 1 0 100")));
        // two relative arcs after one letter, then a line
        assertEquals(new Rect(0, -10, 40, 30), rounded(SvgPathParser.parse("M0 0 a10 10 0 0 1 20 0 10 10 0 0 1 20 0 L40 30")));
    }

    @Test
    public void aHeartCutOutOfAPhotoHasTheHeartsShape() {
        CutoutView cutout = new CutoutView(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        cutout.setBitmap(photo);
        cutout.setMode(CutoutView.CutoutMode.LOVE);
        cutout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        cutout.layout(0, 0, 320, 240);
        // a box dragged over the photo, which shows the heart in it as the finger moves
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        cutout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 40, 0));
        cutout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 260, 200, 0));
        cutout.draw(screen);
        cutout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 260, 200, 0));
        Bitmap heart = cutout.getCutoutBitmap().second;
        // the heart fills the box (200x160 on screen, 40x32 of the photo) from side to side: two round lobes with
        // a dip between them at the top, narrowing to a tip at the bottom
        assertEquals(40, heart.getWidth());
        assertEquals(32, heart.getHeight());
        int[][] inside = {{20, 16}, {10, 3}, {29, 3}, {1, 10}, {38, 10}, {20, 30}};
        int[][] outside = {{0, 0}, {39, 0}, {20, 1}, {0, 31}, {39, 31}, {8, 30}, {31, 30}};
        for (int[] p : inside) assertEquals(255, Color.alpha(heart.getPixel(p[0], p[1])));
        for (int[] p : outside) assertEquals(0, Color.alpha(heart.getPixel(p[0], p[1])));
    }
}
