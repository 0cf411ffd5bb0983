// J17 (photo editor: open a photo, add a layer, export). Goes to src/test/java/com/fenmevia/belribex/edit/
// once PhotoEditActivity compiles; PhotoEditActivityTest (editor2) covers undo and redo.
package com.fenmevia.belribex.edit;

import static com.fenmevia.belribex.edit.PhotoEditActivityTest.png;
import static com.fenmevia.belribex.edit.PhotoEditActivityTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.belribex.belribex.StickerEditor;
import com.belribex.kuafu.jni.GLEngine;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SaveActivity;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.util.FileUtils;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditExportTest {

    @Test
    public void aPhotoWithAnAddedStickerIsExportedAsAProjectAndAPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaItem joined = new MediaItem();
        joined.setChallengeId("40001");
        Intent intent = new Intent(context, PhotoEditActivity.class)
                .putExtra("path", png(context, "photo.png", 64, 48).getPath()).putExtra("data", joined);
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
        for (int i = 0; i < 500 && editor.project.getStickerList().isEmpty(); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        assertEquals(1, editor.project.getStickerList().size());

        activity.findViewById(R.id.edit_save).performClick();
        File meta = new File(activity.getCurrentKey(), "meta.json");
        for (int i = 0; i < 50 && !meta.exists(); i++) {
            sync(editor);
            Thread.sleep(50);
        }
        JsonObject exported = new Gson().fromJson(FileUtils.readTextFile(activity, meta.getPath()), JsonObject.class);
        assertEquals("s1", exported.getAsJsonArray("stickerList").get(0).getAsJsonObject().get("id").getAsString());
        // every file meta.json names stands in the export folder, the photo's too
        for (JsonObject layer : new JsonObject[]{exported.getAsJsonObject("photo"), exported.getAsJsonObject("background"),
                exported.getAsJsonArray("stickerList").get(0).getAsJsonObject()}) {
            assertTrue(layer.toString(), new File(activity.getCurrentKey(), layer.get("path").getAsString()).isFile());
        }
        assertTrue(exported.has("photo"));
        // the rendered picture goes to the finish page, for the challenge the editor was opened for
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), finish.getComponent().getClassName());
        MediaItem saved = finish.getParcelableExtra("data");
        assertTrue(new File(saved.getImagePath()).length() > 0);
        assertEquals("40001", saved.getChallengeId());
    }
}
