// Draft of the J17 test (editor2). Goes to src/test/java/com/fenmevia/belribex/edit/ once
// PhotoEditActivity compiles. The engine part was run here against a bare Activity with
// activity_photo_edit: photo layer built, sticker added (1), undo (0), redo (1).
package com.fenmevia.belribex.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import com.belribex.belribex.StickerEditor;
import com.belribex.kuafu.jni.GLEngine;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.util.StickerFileHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

    private static File png(Context context, String name, int w, int h) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits until the engine's render thread has run everything queued so far. */
    private static void sync(StickerEditor editor) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        editor.glEngine.queueEvent(done::countDown, true);
        for (int i = 0; i < 50 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addedStickerIsUndoneAndRedone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, PhotoEditActivity.class)
                .putExtra("path", png(context, "photo.png", 64, 48).getPath());
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        StickerEditor editor = activity.stickerEditor;

        // No EGL here: the surface arrives, then the engine's own render callback runs on its thread.
        TextureView view = activity.findViewById(R.id.view_texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1080);
        ShadowLooper.idleMainLooper();
        Field callback = GLEngine.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        GLEngine.RenderCallback render = (GLEngine.RenderCallback) callback.get(editor.glEngine);
        editor.glEngine.queueEvent(() -> { render.onCreated(); render.onSizeChanged(1080, 1080); }, true);
        sync(editor);
        assertNotNull(editor.project.getPhoto());

        StickerFileHelper.sendStickerPathBroadcast(activity, "1", "cat", "1", "1",
                png(context, "sticker.png", 20, 20).getPath(), "", 1, "s1");
        for (int i = 0; i < 500 && editor.project.getStickerList().isEmpty(); i++) { Thread.sleep(20); sync(editor); } // the sticker decodes on its own thread
        assertEquals(1, editor.project.getStickerList().size());

        activity.findViewById(R.id.edit_undo).performClick();
        sync(editor);
        assertEquals(0, editor.project.getStickerList().size());
        activity.findViewById(R.id.edit_redo).performClick();
        sync(editor);
        assertEquals(1, editor.project.getStickerList().size());
    }
}
