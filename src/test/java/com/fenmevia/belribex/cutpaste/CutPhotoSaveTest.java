package com.fenmevia.belribex.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.support.v7.app.AppCompatActivity;

import com.belribex.adjust.ImageLayer;
import com.belribex.adjust.Scene;
import com.belribex.bitmap.HdService;
import com.belribex.bitmap.SvgPathParser;
import com.fenmevia.belribex.fragment.CutPhotoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutPhotoSaveTest {
    @Test
    public void thePhotoOpenedInTheCutScreenIsSavedByTheHdServiceAtTheScreensShape() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        CutPhotoFragment fragment = CutPhotoFragment.newInstance(photo.getPath(), null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 200 && fragment.renderer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(fragment.renderer);

        Scene scene = fragment.buildSaveRequest();
        final String[] reply = new String[1];
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData().getString("path");
            }
        });
        HdService.start(activity, messenger, scene, null, null, null);
        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(HdService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(scene.name, reply[0]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(reply[0], size);
        // the longer side is the scene's depth (2000), the shape is the screen's frame
        assertEquals(2000, Math.max(size.outWidth, size.outHeight));
        assertEquals(scene.width / (float) scene.height, size.outWidth / (float) size.outHeight, 0.01f);
        Bitmap saved = BitmapFactory.decodeFile(reply[0]);
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // the photo (blue) lies over the white base layer in the middle of the saved picture
        assertEquals(true, Color.blue(centre) > 200 && Color.red(centre) < 60);
    }

    @Test
    public void aSceneStartedForTheHdServiceIsReadBackWithItsLayers() {
        Scene scene = new Scene();
        ImageLayer photo = new ImageLayer();
        photo.sourcePath = "/sdcard/photo.jpg";
        scene.layers = new ArrayList<>();
        scene.layers.add(photo);
        // on a device the started intent reaches the service through a parcel
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("com.belribex.extra.hdcanvas", scene).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Scene delivered = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("com.belribex.extra.hdcanvas");
        assertEquals("/sdcard/photo.jpg", delivered.layers.get(0).sourcePath);
    }

    private static RectF bounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void aShapeLayersPathDataIsReadWithCommasRunsOfWhiteSpaceRelativeCommandsAndItsLastCommand() {
        // x and y joined by a comma; the last command (the line) is drawn too
        assertEquals(new RectF(10, 20, 40, 20), bounds(SvgPathParser.parsePathData("M10,20L40,20")));
        // two spaces, a tab and a line break between values
        assertEquals(new RectF(10, 20, 40, 20), bounds(SvgPathParser.parsePathData("M10  20\tL40\n20")));
        // a minus sign starts a new value
        assertEquals(new RectF(-20, -30, 0, -10), bounds(SvgPathParser.parsePathData("M0-10L-20-30")));
        // lowercase values count from the current point, and after z from the subpath's start
        assertEquals(new RectF(10, 20, 40, 60),
                bounds(SvgPathParser.parsePathData("M10 20 l30 0 c0 10 0 30 0 40 h-30 z m5 5 l10 10")));
    }

    @Test
    public void aShapeLayersSmoothCurvesReflectTheLastControlPoint() {
        // S and s start with the cubic's second control point (10,-10) mirrored through (10,0)
        assertEquals(new RectF(0, -10, 20, 10), bounds(SvgPathParser.parsePathData("M0 0 C0 -10 10 -10 10 0 S20 0 20 0")));
        assertEquals(new RectF(0, -10, 20, 10), bounds(SvgPathParser.parsePathData("M0 0 c0 -10 10 -10 10 0 s10 0 10 0")));
        // T and t mirror the quadratic's control point (5,-10) to (15,10), and the next T mirrors that one
        assertEquals(new RectF(0, -10, 30, 10), bounds(SvgPathParser.parsePathData("M0 0 Q5 -10 10 0 T20 0 T30 0")));
        assertEquals(new RectF(0, -10, 30, 10), bounds(SvgPathParser.parsePathData("M0 0 q5 -10 10 0 t10 0 t10 0")));
        // after a curve of the other kind they start at the current point
        assertEquals(new RectF(0, -10, 20, 0), bounds(SvgPathParser.parsePathData("M0 0 C0 -10 10 -10 10 0 T20 0")));
    }

    @Test
    public void aShapeLayersCommandIsDrawnOnceForEachGroupOfValuesAfterIt() {
        // after a moveTo the further pairs are lineTos, absolute or relative as the moveTo
        assertEquals(new RectF(0, 0, 10, 10), bounds(SvgPathParser.parsePathData("M0 0 10 0 10 10 0 10 z")));
        assertEquals(new RectF(5, 5, 15, 15), bounds(SvgPathParser.parsePathData("m5 5 10 0 0 10 z")));
        // two lines and two curves after one letter each; the second relative curve counts from the first's end
        assertEquals(new RectF(0, 0, 30, 20),
                bounds(SvgPathParser.parsePathData("M0 0 L10 0 10 10 C10 20 20 20 20 10 20 0 30 0 30 10")));
        assertEquals(new RectF(0, 0, 20, 10), bounds(SvgPathParser.parsePathData("M0 0 c0 10 10 10 10 0 0 10 10 10 10 0")));
    }

    private static Rect rounded(Path path) {
        Rect rounded = new Rect();
        bounds(path).round(rounded);
        return rounded;
    }

    @Test
    public void aShapeLayersEllipticalArcsAreDrawn() {
        // half circles from (0,0) to (100,0): sweep 1 bends up, sweep 0 down; radii too small to span the chord grow
        assertEquals(new Rect(0, -50, 100, 0), rounded(SvgPathParser.parsePathData("M0 0 A50 50 0 0 1 100 0")));
        assertEquals(new Rect(0, 0, 100, 50), rounded(SvgPathParser.parsePathData("M0 0 a50 50 0 0 0 100 0")));
        assertEquals(new Rect(0, -50, 100, 0), rounded(SvgPathParser.parsePathData("M0 0 A10 10 0 0 1 100 0")));
        // the large arc, three quarters of a circle about (50,0)
        assertEquals(new Rect(0, -50, 100, 50), rounded(SvgPathParser.parsePathData("M0 0 A50 50 0 1 1 50 50")));
        // an ellipse turned upright: half of it, 25 wide and 100 high
        assertEquals(new Rect(0, 0, 25, 100), rounded(SvgPathParser.parsePathData("M0 0 A50 25 90 0 1 0 100")));
        // two relative arcs after one letter, then a line
        assertEquals(new Rect(0, -10, 40, 30), rounded(SvgPathParser.parsePathData("M0 0 a10 10 0 0 1 20 0 10 10 0 0 1 20 0 L40 30")));
    }

    @Test
    public void aShapeLayersPathFitsInsideItsBoxUnlessStretched() {
        // a wide flat source in a less wide box, and a tall thin one in a less tall box: the smaller scale, centred
        assertEquals(new RectF(0, 62.5f, 300, 137.5f),
                bounds(SvgPathParser.fitPathToBox(SvgPathParser.parsePathData("M0 0 H400 V100 H0 z"), 400, 100, 300, 200, false)));
        assertEquals(new RectF(62.5f, 0, 137.5f, 300),
                bounds(SvgPathParser.fitPathToBox(SvgPathParser.parsePathData("M0 0 H100 V400 H0 z"), 100, 400, 200, 300, false)));
        // stretched, it fills the box
        assertEquals(new RectF(0, 0, 300, 200),
                bounds(SvgPathParser.fitPathToBox(SvgPathParser.parsePathData("M0 0 H400 V100 H0 z"), 400, 100, 300, 200, true)));
    }
}
