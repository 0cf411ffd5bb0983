package com.fenmevia.belribex.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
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

import java.io.ByteArrayOutputStream;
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
        String path = save(activity, scene);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // the longer side is the scene's depth (2000), the shape is the screen's frame
        assertEquals(2000, Math.max(size.outWidth, size.outHeight));
        assertEquals(scene.width / (float) scene.height, size.outWidth / (float) size.outHeight, 0.01f);
        Bitmap saved = BitmapFactory.decodeFile(path);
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

    private static File jpeg(AppCompatActivity activity, String name, int width, int height, int colour) throws Exception {
        File photo = new File(activity.getCacheDir(), name);
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return photo;
    }

    // a layer filling the given box, at full opacity
    private static ImageLayer layer(int left, int top, int right, int bottom) {
        ImageLayer layer = new ImageLayer();
        layer.cropRect = new Rect(left, top, right, bottom);
        layer.paddingRect = new Rect(0, 0, 0, 0);
        layer.displayRect = new RectF(0, 0, right - left, bottom - top);
        layer.rotation = 1.0F;
        return layer;
    }

    // the picture that HdService saves for a scene of the given size and longer side, over an opaque white base
    private static Bitmap save(AppCompatActivity activity, int width, int height, int depth, ImageLayer... layers)
            throws Exception {
        Scene scene = new Scene();
        scene.width = width;
        scene.height = height;
        scene.depth = depth;
        scene.bounds = new Rect(0, 0, 0, 0);
        scene.name = new File(activity.getCacheDir(), System.nanoTime() + ".jpg").getPath();
        scene.layers = new ArrayList<>();
        ImageLayer base = layer(0, 0, width, height);
        base.colors = new int[]{Color.WHITE};
        scene.layers.add(base);
        for (ImageLayer layer : layers) {
            scene.layers.add(layer);
        }
        return BitmapFactory.decodeFile(save(activity, scene));
    }

    // runs HdService on the scene as the cut screen starts it, and gives the path of the saved picture
    private static String save(AppCompatActivity activity, Scene scene) throws Exception {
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
        return reply[0];
    }

    // JPEG keeps colours only roughly
    private static void assertNear(String what, int expected, int actual) {
        assertTrue(what + ": expected #" + Integer.toHexString(expected) + ", was #" + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void aCroppedPhotoWhoseFileIsNoImageIsLeftOutOfTheSavedPicture() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File broken = new File(activity.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("this file holds no picture at all".getBytes("UTF-8"));
        }
        ImageLayer photo = layer(0, 0, 100, 100);
        // zoomed in, so that only its middle is shown
        photo.displayRect = new RectF(-50, -50, 150, 150);
        photo.sourcePath = broken.getPath();

        Bitmap saved = save(activity, 100, 100, 100, photo);
        // the save ends as with a missing photo: the other layers (the white base) are drawn
        assertNear("photo", Color.WHITE, saved.getPixel(50, 50));
    }

    // a 200x200 JPEG with raw quarters red, green above blue, yellow, and the given EXIF orientation: with 6
    // shown turned a quarter clockwise, blue, red above yellow, green; with 3 a half turn, yellow, blue above green, red
    private static File turnedJpeg(AppCompatActivity activity, int orientation) throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colours[i / 200 / 100 * 2 + i % 200 / 100];
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        byte[] bytes = jpeg.toByteArray();
        // an APP1 segment: "Exif", a big-endian TIFF header and one entry, orientation (0x0112)
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
        File photo = new File(activity.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes, 0, 2);
            out.write(exif);
            out.write(bytes, 2, bytes.length - 2);
        }
        return photo;
    }

    @Test
    public void aCroppedPhotoTurnedByItsExifOrientationIsSavedAsTheUserSawIt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageLayer photo = layer(0, 0, 100, 100);
        // shown turned at 200x200, the box holds the middle of its right half: red above green
        photo.displayRect = new RectF(-100, -50, 100, 150);
        photo.sourcePath = turnedJpeg(activity, 6).getPath();

        Bitmap saved = save(activity, 100, 100, 100, photo);
        assertNear("top", Color.RED, saved.getPixel(50, 20));
        assertNear("bottom", Color.GREEN, saved.getPixel(50, 80));

        // a half turn (orientation 3) shows blue above red there
        photo.sourcePath = turnedJpeg(activity, 3).getPath();
        saved = save(activity, 100, 100, 100, photo);
        assertNear("top, half turn", Color.BLUE, saved.getPixel(50, 20));
        assertNear("bottom, half turn", Color.RED, saved.getPixel(50, 80));
    }

    @Test
    public void aHalfTransparentLayerDrawsItsFillColourAndItsPhotoAtItsOpacity() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // left a red fill alone, right a half-transparent red fill under a blue photo, both at half
        // opacity over white
        ImageLayer fill = layer(0, 0, 100, 100);
        fill.colors = new int[]{Color.RED};
        fill.rotation = 0.5F;
        ImageLayer photo = layer(100, 0, 200, 100);
        photo.colors = new int[]{0x7FFF0000};
        photo.sourcePath = jpeg(activity, "blue.jpg", 100, 100, Color.BLUE).getPath();
        photo.rotation = 0.5F;

        Bitmap saved = save(activity, 200, 100, 200, fill, photo);
        assertNear("fill", Color.rgb(255, 128, 128), saved.getPixel(50, 50));
        // the fill at a quarter, the photo at half
        assertNear("fill and photo", Color.rgb(128, 96, 223), saved.getPixel(150, 50));
    }

    @Test
    public void anOverlayColourIsDrawnFlatOverAGradientAndOverTiles() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // left a red-to-blue gradient, right tiles of a blue photo, both under a half-transparent green
        ImageLayer gradient = layer(0, 0, 100, 100);
        gradient.colors = new int[]{Color.RED, Color.BLUE};
        gradient.gradientType = ImageLayer.GradientType.LINEAR_GRADIENT;
        gradient.direction = ImageLayer.GradientDirection.LEFT_RIGHT;
        gradient.shaderColor = 0x7F00FF00;
        ImageLayer tiles = layer(100, 0, 200, 100);
        tiles.sourcePath = jpeg(activity, "tile.jpg", 50, 50, Color.BLUE).getPath();
        tiles.tileMode = Shader.TileMode.REPEAT;
        tiles.shaderColor = 0x7F00FF00;

        Bitmap saved = save(activity, 200, 100, 200, gradient, tiles);
        assertNear("gradient", Color.rgb(128, 127, 0), saved.getPixel(2, 50));
        assertNear("tiles", Color.rgb(0, 127, 128), saved.getPixel(150, 50));
    }

    @Test
    public void anOverlayColourOnAPhotoKeptInsideItsShapeStaysInsideTheShape() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String blue = jpeg(activity, "blue.jpg", 100, 100, Color.BLUE).getPath();
        // the shape is the left half; the photo is stretched into it at full size, or tiled at half size
        for (ImageLayer.ImageScaleType scaleType : ImageLayer.ImageScaleType.values()) {
            ImageLayer shaped = layer(0, 0, 100, 100);
            shaped.label = "M0 0 L50 0 L50 100 L0 100 Z";
            shaped.shadowRadius = 100;
            shaped.shadowOffset = 100;
            shaped.clipRect = new RectF(0, 0, 100, 100);
            shaped.scaleType = scaleType;
            shaped.porterDuffMode = PorterDuff.Mode.DST_IN;
            shaped.sourcePath = blue;
            shaped.shaderColor = 0x7F00FF00;

            Bitmap saved = save(activity, 100, 100, scaleType == ImageLayer.ImageScaleType.FITXY ? 100 : 50, shaped);
            int quarter = saved.getWidth() / 4;
            assertNear(scaleType + " inside", Color.rgb(0, 127, 128), saved.getPixel(quarter, 2 * quarter));
            assertNear(scaleType + " outside", Color.WHITE, saved.getPixel(3 * quarter, 2 * quarter));
        }
    }

    @Test
    public void aTiledPhotoSavedAtASmallerSizeStaysInsideItsBox() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // saved at half size: the box becomes 40 wide at (20, 20), the tiles 30
        ImageLayer tiles = layer(40, 40, 120, 120);
        tiles.sourcePath = jpeg(activity, "tile.jpg", 60, 60, Color.BLUE).getPath();
        tiles.tileMode = Shader.TileMode.REPEAT;

        Bitmap saved = save(activity, 200, 200, 100, tiles);
        assertNear("inside", Color.BLUE, saved.getPixel(40, 40));
        assertNear("below and right of the box", Color.WHITE, saved.getPixel(80, 80));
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
