package com.fenmevia.belribex.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.belribex.camera.CameraEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraEngineTest {
    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Test
    public void opensTheAskedCameraAndTurnsThePreviewByThatCamerasOrientation() {
        // camera 0 faces the user, camera 1 the back: ids and facings differ
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_BACK, 270));
        final boolean[] opened = new boolean[2];
        Camera camera = CameraEngine.open(0, new CameraEngine.CameraListener() {
            @Override
            public void onCameraOpenFailed() {
            }

            @Override
            public void onCameraOpened(boolean isFront) {
                opened[0] = true;
                opened[1] = isFront;
            }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened[0]);
        assertTrue(opened[1]);

        CameraEngine.setDisplayOrientation(RuntimeEnvironment.getApplication());
        // front camera at 270 degrees on an unrotated display: mirrored, (360 - 270) % 360
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        CameraEngine.release();
    }

    @Test
    public void turningThePreviewWhileNoCameraIsOpenIsSkipped() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        CameraEngine.release();
        // no camera is open: nothing to turn, and no camera info is asked for
        CameraEngine.setDisplayOrientation(RuntimeEnvironment.getApplication());
    }
}
