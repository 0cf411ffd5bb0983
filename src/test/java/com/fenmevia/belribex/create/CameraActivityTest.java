// J19 (camera, photo mode). Goes to src/test/java/com/fenmevia/belribex/create/ once CameraActivity and
// RecordFragment compile. Camera and GL pixels cannot be had here: the frame the preview would read
// back is handed to the preview's own callback.
package com.fenmevia.belribex.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.belribex.camera.CameraPreview;
import com.fenmevia.belribex.CameraActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.PhotoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraActivityTest {
    private static ActivityController<CameraActivity> startCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("mode", 0);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    @Test
    public void aTakenPhotoIsSavedAndOpenedInTheEditor() throws Exception {
        Activity activity = startCamera().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the shutter and the camera switch show over the preview
        assertTrue(activity.findViewById(R.id.c_).getHeight() > 0 && activity.findViewById(R.id.d6).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.c_).getBottom() <= activity.getWindow().getDecorView().getHeight());
        activity.findViewById(R.id.c_).performClick();
        CameraPreview preview = activity.findViewById(R.id.de);
        assertNotNull(preview.bitmapCallback);
        Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        preview.bitmapCallback.onBitmap(frame);
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(editor.getStringExtra("path"));
        assertEquals(90, saved.getWidth());
        assertEquals(160, saved.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoTakenAfterARotationIsOpenedInTheEditor() throws Exception {
        ActivityController<CameraActivity> controller = startCamera();
        controller.recreate();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.c_).performClick();
        Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        ((CameraPreview) activity.findViewById(R.id.de)).bitmapCallback.onBitmap(frame);
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
