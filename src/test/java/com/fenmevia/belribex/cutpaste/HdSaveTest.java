package com.fenmevia.belribex.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.belribex.adjust.ImageLayer;
import com.belribex.adjust.Scene;
import com.belribex.bitmap.HdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdSaveTest {
    @Test
    public void rendersAPhotoLayerToAJpegOfTheRequestedSizeAndRepliesWithItsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // one photo layer filling a 400x300 canvas, rendered with its longer side at 800
        ImageLayer layer = new ImageLayer();
        layer.cropRect = new Rect(0, 0, 400, 300);
        layer.paddingRect = new Rect(0, 0, 0, 0);
        layer.displayRect = new RectF(0, 0, 400, 300);
        layer.rotation = 1.0f;
        layer.sourcePath = photo.getAbsolutePath();
        layer.shaderColor = 1;
        Scene scene = new Scene();
        scene.bounds = new Rect(0, 0, 0, 0);
        scene.width = 400;
        scene.height = 300;
        scene.depth = 800;
        scene.name = new File(app.getCacheDir(), "hd.jpg").getAbsolutePath();
        scene.layers = new ArrayList<>();
        scene.layers.add(layer);

        final String[] reply = new String[1];
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData().getString("path");
            }
        });
        HdService.start(app, messenger, scene, null, null, null);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(HdService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(scene.name, reply[0]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(reply[0], size);
        assertEquals(800, size.outWidth);
        assertEquals(600, size.outHeight);
        Bitmap saved = BitmapFactory.decodeFile(reply[0]);
        int centre = saved.getPixel(400, 300);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
    }
}
