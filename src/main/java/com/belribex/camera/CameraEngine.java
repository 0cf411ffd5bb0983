/*
 * Wraps one process-wide android.hardware.Camera in static, synchronized state so every caller
 * shares a single open camera, its facing, orientation, preview callback and buffer. A typical
 * sequence is open, then setPreviewTexture, setPreviewSize with the result of getPreviewSize,
 * configurePreviewFps, setDisplayOrientation and startPreview, with release tearing everything
 * down. open and switchCamera call release first, so only one device is held at a time. Listener
 * notifications are posted to the main looper through a lazily created Handler, and release drops
 * any that have not yet run. Parameter changes read current settings, apply the new value and try
 * to restore the old one if setParameters throws.
 */
package com.belribex.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static-only holder: all state lives in the static fields below, and the synchronized static
 * methods lock the class object, so calls from different threads are serialized.
 */
@TargetApi(9)
public final class CameraEngine {
    /**
     * Receives open results; cleared by release and set again by open, and read at run time by
     * posted runnables rather than captured.
     */
    private static CameraEngine.CameraListener listener = null;
    /**
     * Read once at class initialization, so it does not change for the life of the process.
     */
    private static final int numberOfCameras = Camera.getNumberOfCameras();
    private static Camera camera = null;
    /**
     * Cached info for the open camera; null whenever no camera is open.
     */
    private static Camera.CameraInfo cameraInfo = null;
    /**
     * Created on first use by runOnMainThread and discarded by release after its pending runnables
     * are removed.
     */
    private static Handler handler = null;
    /**
     * Caller's frame consumer; the camera itself is given a wrapper that forwards to this field
     * and requeues previewBuffer.
     */
    private static PreviewCallback previewCallback = null;
    /**
     * Single reusable frame buffer, sized from preview width, height and format bits per pixel.
     */
    private static byte[] previewBuffer = null;
    /**
     * Tracks only successful startPreview/stopPreview calls; setPreviewSize uses it to decide
     * whether to restart the preview.
     */
    private static boolean previewRunning = false;
    private static boolean previewSizeSet = false;
    /**
     * CameraInfo facing value of the open camera: 0 back, 1 front, -1 when nothing is open.
     */
    private static int cameraFacing = -1;
    /**
     * Id passed to Camera.open, or -1; open compares it to return an existing camera without
     * reopening.
     */
    private static int openCameraId = -1;
    private static int cameraOrientation = -1;

    /**
     * Expects camera to be non-null. If the first read throws a RuntimeException, the camera is
     * relocked and read again; a second failure propagates to the caller.
     */
    private static synchronized Parameters getSafeParameters() {
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            Log.e("CameraEngine", "CameraEngine getParameters() failed: " + e);
            camera.lock();
            return camera.getParameters();
        }
    }

    /**
     * Detaches any SurfaceHolder display; used during release so the camera no longer holds the
     * surface.
     */
    private static synchronized void clearPreviewDisplay() {
        if(camera == null) {
            Log.e("CameraEngine", "Camera.setPreviewDisplay: null");
        } else {
            try {
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setPreviewDisplay(SurfaceHolder holder) failed: " + e);
            }

        }
    }

    /**
     * Does nothing when no camera is open, and below API 11 the texture is not applied at all.
     * Passing null detaches the texture, which release relies on. Failures are only logged.
     */
    public static synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if(camera == null) {
            Log.e("CameraEngine", "Camera.setPreviewTexture: null");
        } else {
            try {
                if(Build.VERSION.SDK_INT >= 11) {
                    camera.setPreviewTexture(surfaceTexture);
                }
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setPreviewTexture(SurfaceTexture texture) failed: " + e);
            }

        }
    }

    /**
     * previewRunning becomes true only if startPreview returns normally; a thrown exception leaves
     * the flag unchanged.
     */
    public static synchronized void startPreview() {
        if(camera != null) {
            try {
                long e = System.currentTimeMillis();
                camera.startPreview();
                previewRunning = true;
                String.format("Camera.startPreview() cost %sms in Thread[%s].", new Object[]{Long.valueOf(System.currentTimeMillis() - e), Thread.currentThread().getName()});
            } catch (Exception ex) {
                Log.e("CameraEngine", "Camera.startPreview() failed: " + ex);
            }

        }
    }

    /**
     * Clears previewRunning only on success, so a failed stop still reports a running preview.
     */
    private static synchronized void stopPreview() {
        if(camera != null) {
            try {
                long e = System.currentTimeMillis();
                camera.stopPreview();
                previewRunning = false;
                String.format("Camera.stopPreview() cost %sms in Thread[%s].", new Object[]{Long.valueOf(System.currentTimeMillis() - e), Thread.currentThread().getName()});
            } catch (Exception ex) {
                Log.e("CameraEngine", "Camera.stopPreview() failed: " + ex);
            }

        }
    }

    public static int getNumberOfCameras() {
        return numberOfCameras;
    }

    /**
     * Only ids 0 and 1 are accepted; any other id throws IllegalArgumentException, unless the
     * device reports no cameras, in which case null is returned before the id is checked.
     * Reopening the already open id returns the same Camera without changing the listener or
     * callback. Otherwise the current camera is released, the new one is opened and NV21 is
     * requested, the frame callback is installed, and the listener is told on the main thread.
     * Returns null on failure.
     */
    public static synchronized Camera open(int id, CameraEngine.CameraListener camera_listener, PreviewCallback preview_callback) {
        if(numberOfCameras <= 0) {
            return null;
        } else if(id != 0 && id != 1) {
            throw new IllegalArgumentException("Camera id is not correct : " + id);
        } else if(camera != null && id == openCameraId) {
            return camera;
        } else {
            // release clears listener and previewCallback, so the listener is stored after it and
            // the callback argument is applied later; switchCamera depends on this because it
            // passes the old statics as arguments.
            release();
            listener = camera_listener;
            // On a device with a single camera, id 1 falls back to 0, for example id 1 with
            // numberOfCameras 1 opens camera 0.
            if(id >= numberOfCameras) {
                id = 0;
            }

            long infoError = System.currentTimeMillis();

            try {
                camera = Camera.open(id);
                String.format("Camera.open(%s) cost %sms in Thread[%s].", new Object[]{Integer.valueOf(id), Long.valueOf(System.currentTimeMillis() - infoError), Thread.currentThread().getName()});
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(id, info);
                cameraInfo = info;
                cameraFacing = info.facing;
                openCameraId = id;
                cameraOrientation = info.orientation;
                String.format("Camera[%s] orientation is %s.", new Object[]{Integer.valueOf(cameraFacing), Integer.valueOf(cameraOrientation)});
                // Parameters are read only after camera, info and id are stored, since
                // getSafeParameters works on the camera field.
                Parameters params = getSafeParameters();
                List supportedPreviewFormats = params.getSupportedPreviewFormats();
                if(supportedPreviewFormats != null) {
                    Iterator iterator = supportedPreviewFormats.iterator();

                    while(iterator.hasNext()) {
                        Integer previewFormat = (Integer)iterator.next();
                        switch(previewFormat.intValue()) {
                            case ImageFormat.NV21:
                            case ImageFormat.YUV_420_888:
                            case ImageFormat.YV12:
                                break;
                            default:
                                new StringBuilder("CameraEngine supported preview format: ").append(Integer.toHexString(previewFormat.intValue()));
                        }
                    }

                    // NV21 is requested whenever the camera reports a format list, regardless of
                    // what the loop above finds; with a null list the device's current format
                    // stays.
                    params.setPreviewFormat(ImageFormat.NV21);
                    camera.setParameters(params);
                }

                // Must follow setParameters so the buffer is sized for the NV21 format just
                // applied rather than the previous one.
                applyPreviewCallback(preview_callback);
                if(listener != null) {
                    // The runnable reads the listener when it runs, so a release or another open
                    // between posting and running changes or suppresses the notification.
                    runOnMainThread(new Runnable() {
                        public final void run() {
                            CameraEngine.CameraListener openedListener = CameraEngine.listener;
                            if(openedListener != null) {
                                openedListener.onCameraOpened(CameraEngine.isFrontCamera());
                            }

                            Log.e("CameraEngine", "CameraEngine onCameraOpened() finished");
                        }
                    });
                }

                return camera;
            } catch (Exception openError) {
                // Resets the id so a later open with the same id does not return early through the
                // existing-camera check.
                openCameraId = -1;
                if(listener != null) {
                    final Exception e = openError;
                    runOnMainThread(new Runnable() {
                        public final void run() {
                            Log.e("CameraEngine", "CameraEngine onCameraOpenFailed() : " + e);
                            CameraEngine.CameraListener failedListener = CameraEngine.listener;
                            if(failedListener != null) {
                                failedListener.onCameraOpenFailed();
                            }

                        }
                    });
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Toggles between back (0) and front (1) by reopening, carrying over the current listener and
     * preview callback. Returns null with no camera or none open, and the current camera unchanged
     * when only one exists or the facing is neither value.
     */
    public static synchronized Camera switchCamera() {
        if(numberOfCameras <= 0) {
            Log.e("CameraEngine", "Fail to switch camera because there is no camera.");
            return null;
        } else if(camera == null) {
            Log.e("CameraEngine", "Plz open camera before switching camera.");
            return null;
        } else if(numberOfCameras == 1) {
            Log.e("CameraEngine", "Fail to switch camera because there is only one camera.");
            return camera;
        } else if(isBackCamera()) {
            return open(1, listener, previewCallback);
        } else {
            return isFrontCamera()?open(0, listener, previewCallback):camera;
        }
    }

    @SuppressLint({"NewApi"})
    public static synchronized void release() {
        previewSizeSet = false;
        listener = null;
        // Drops runnables still queued on the main thread, such as an onCameraOpened posted by an
        // earlier open.
        if(handler != null) {
            handler.removeCallbacksAndMessages((Object)null);
        }

        handler = null;
        previewCallback = null;
        previewBuffer = null;
        if(camera != null) {
            try {
                // Camera.lock retakes ownership of the device, for example after it was unlocked
                // for another user, before the later calls touch it.
                camera.lock();
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.lock() failed: " + e);
            }

            stopPreview();
            clearPreviewDisplay();
            setPreviewTexture((SurfaceTexture)null);

            try {
                camera.cancelAutoFocus();
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.cancelAutoFocus() failed: " + e);
            } catch (Error e) {
                ;
            }

            try {
                if(Build.VERSION.SDK_INT >= 16) {
                    camera.setAutoFocusMoveCallback(null);
                }
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setAutoFocusMoveCallback(null) failed: " + e);
            } catch (Error e) {
                ;
            }

            try {
                camera.setErrorCallback(null);
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setErrorCallback(null) failed.", e);
            }

            try {
                if(Build.VERSION.SDK_INT >= 14) {
                    camera.setFaceDetectionListener(null);
                }
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setFaceDetectionListener(null) failed: " + e);
            }

            try {
                camera.setZoomChangeListener(null);
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setZoomChangeListener(null) failed: " + e);
            }

            try {
                camera.setPreviewCallback((PreviewCallback)null);
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setPreviewCallback(null) failed: " + e);
            }

            try {
                camera.setPreviewCallbackWithBuffer((PreviewCallback)null);
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setPreviewCallbackWithBuffer(null) failed: " + e);
            }

            try {
                camera.setOneShotPreviewCallback((PreviewCallback)null);
            } catch (Exception e) {
                Log.e("CameraEngine", "Camera.setOneShotPreviewCallback(null) failed: " + e);
            }

            try {
                long e = System.currentTimeMillis();
                camera.release();
                String.format("Camera.release() cost %sms in Thread[%s].", new Object[]{Long.valueOf(System.currentTimeMillis() - e), Thread.currentThread().getName()});
            } catch (Exception ex) {
                Log.e("CameraEngine", "Camera.release() failed: " + ex);
            }

            camera = null;
            cameraInfo = null;
            cameraFacing = -1;
            openCameraId = -1;
            cameraOrientation = -1;
            if(listener != null) {
                runOnMainThread(new Runnable() {
                    public final void run() {
                        if(CameraEngine.listener != null) {
                        }

                    }
                });
            }

        }
    }

    /**
     * Returns the info cached by open, which is null when nothing is open; the log line is the
     * only effect of a missing camera.
     */
    public static synchronized CameraInfo getCameraInfo() {
        if(camera == null) {
            Log.e("CameraEngine", "CameraEngine getCameraInfo(): sCamera == null.");
        }

        return cameraInfo;
    }

    private static synchronized boolean isBackCamera() {
        return cameraFacing == 0;
    }

    public static synchronized boolean isFrontCamera() {
        return cameraFacing == 1;
    }

    /**
     * Needs an open camera and stored id; otherwise it logs and returns without changing anything.
     * The context supplies the current display rotation.
     */
    public static synchronized void setDisplayOrientation(Context context) {
        if(camera == null || openCameraId == -1) {
            Log.e("CameraEngine", "CameraEngine setDisplayOrientation(): sCamera == null.");
            return;
        }

        int displayOrientationValue = calculateDisplayOrientation(context, openCameraId);

        try {
            camera.setDisplayOrientation(displayOrientationValue);
            String.format("Camera.setDisplayOrientation(%s)", new Object[]{Integer.valueOf(displayOrientationValue)});
        } catch (Exception e) {
            Log.e("CameraEngine", String.format("Camera.setDisplayOrientation(%s) failed: " + e, new Object[]{Integer.valueOf(displayOrientationValue)}));
        }

    }

    /**
     * Combines display rotation with the sensor mount angle from CameraInfo. For a front camera
     * the sum is negated to undo the mirror image, for example orientation 270 and rotation 1 (90
     * degrees) gives (270+90)%360=0 then (360-0)%360=0. For a back camera the difference is used,
     * for example orientation 90 and rotation 0 gives (90-0+360)%360=90.
     */
    private static int calculateDisplayOrientation(Context context, int cameraId) {
        int degrees = 0;
        WindowManager wm = (WindowManager)context.getSystemService("window");
        int rotation = wm.getDefaultDisplay().getRotation();
        // Surface rotation values 0 to 3 map to 0, 90, 180 and 270 degrees; any other value leaves
        // degrees at 0.
        switch(rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
        }

        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        new StringBuilder("CameraInfo orientation: ").append(info.orientation);
        int result;
        if(info.facing == 1) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Stores the consumer and, when a camera is open, allocates one buffer from the current
     * preview size and format, for example 1280x720 NV21 at 12 bits per pixel gives 1280*720*12/8
     * = 1382400 bytes. A null callback removes the buffered callback from the camera. Frames are
     * delivered only while previewBuffer is queued.
     */
    private static synchronized void applyPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
        if(camera != null) {
            if(callback != null) {
                Parameters params = getSafeParameters();
                int w = params.getPreviewSize().width;
                int h = params.getPreviewSize().height;
                previewBuffer = new byte[w * h * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8];
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(new PreviewCallback() {
                    public final void onPreviewFrame(byte[] data, Camera camera) {
                        PreviewCallback consumer = CameraEngine.previewCallback;
                        byte[] buffer = CameraEngine.previewBuffer;
                        // A callback or buffer cleared by release between frames stops delivery,
                        // because the buffer is then not requeued.
                        if(consumer != null && buffer != null) {
                            // The same array is queued back after the consumer returns. Frames keep
                            // arriving only while a buffer is queued, so skipping this delivers
                            // just one frame. It also means the contents of data can be
                            // overwritten by the next frame once this call returns.
                            consumer.onPreviewFrame(data, camera);
                            camera.addCallbackBuffer(buffer);
                        }
                    }
                });
            } else {
                camera.setPreviewCallbackWithBuffer((PreviewCallback) null);
            }

        }
    }

    public static synchronized boolean isPreviewSizeSet() {
        return previewSizeSet;
    }

    /**
     * Reads parameters from the open camera, so open must have succeeded first. Looks for the
     * supported size closest to 1280x720 and falls back to the camera's current preview size when
     * no match is found; the result may still be null.
     */
    public static synchronized Size getPreviewSize() {
        int width = 1280;
        int height = 720;
        Parameters params = getSafeParameters();
        List list = params.getSupportedPreviewSizes();
        if(list != null) {
            Iterator size = list.iterator();

            while(size.hasNext()) {
                Camera.Size s = (Camera.Size)size.next();
                new StringBuilder("Camera support preview size : ").append(s.width).append(" x ").append(s.height);
            }
        }

        Camera.Size size1 = findBestPreviewSize(width, height, list);
        if(size1 == null) {
            size1 = params.getPreviewSize();
        }

        if(size1 != null) {
            new StringBuilder("Camera preview size for 1280 x 720 : ").append(size1.width).append(" x ").append(size1.height);
        } else {
            Log.e("CameraEngine", "Camera preview size for 1280 x 720 : null");
        }

        return size1;
    }

    /**
     * Picks an exact width and height match if one comes before the loop ends; otherwise the
     * nearest size by summed width and height distance. A null list gives null, and ties keep the
     * earlier entry because the comparison is strict. Example for 1280x720 with 1920x1080, 960x540
     * and 640x480: 640x480 is skipped in the first pass (ratio 1.333), 1920x1080 scores 1000,
     * 960x540 scores 500 and wins.
     */
    private static Camera.Size findBestPreviewSize(int width, int height, List<Camera.Size> previewSizes) {
        Object supportPreviewSize = null;
        float bestPreviewSize = 3.4028235E38F;
        if(previewSizes != null) {
            // First pass only considers sizes close to the 16:9 ratio
            if(Math.abs(0.4444778F) < 0.1F || Math.abs(-2.2172928e-05F) < 0.1F) {
                float ratio = 1.7777778F;
                float delta = 3.4028235E38F;
                Iterator iterator = previewSizes.iterator();

                while(iterator.hasNext()) {
                    Camera.Size size = (Camera.Size)iterator.next();
                    if(size.width == width && size.height == height) {
                        supportPreviewSize = size;
                        break;
                    }

                    // Keeps sizes whose width/height ratio is within 0.1 of 16:9, for example
                    // 1280/720 = 1.778 passes and 1280/960 = 1.333 does not.
                    if(!(Math.abs((float)size.width / (float)size.height - ratio) > 0.1F)) {
                        float newDiff = (float)(Math.abs(size.width - width) + Math.abs(size.height - height));
                        if(newDiff < delta) {
                            supportPreviewSize = size;
                            delta = newDiff;
                        }
                    }
                }
            }

            // Second pass runs only when nothing near 16:9 was found, and ranks every size by the
            // same distance.
            if(supportPreviewSize == null) {
                Iterator sizeIterator = previewSizes.iterator();

                while(sizeIterator.hasNext()) {
                    Camera.Size candidate = (Camera.Size)sizeIterator.next();
                    float diff = (float)(Math.abs(candidate.width - width) + Math.abs(candidate.height - height));
                    if(diff < bestPreviewSize) {
                        supportPreviewSize = candidate;
                        bestPreviewSize = diff;
                    }
                }
            }
        }

        return (Camera.Size)supportPreviewSize;
    }

    /**
     * The size argument must be non-null, since its fields are read outside the try. On success
     * previewSizeSet is set, the frame buffer is reallocated if it is now too small, and a running
     * preview is restarted when the applied size differs from the original. If applying fails, the
     * original size is written back when it could be read.
     */
    public static synchronized void setPreviewSize(Size supportPreviewSize) {
        if(camera != null) {
            Parameters params = getSafeParameters();
            Size origPreviewSize = null;

            try {
                origPreviewSize = params.getPreviewSize();
                new StringBuilder("Camera current preview size : ").append(origPreviewSize.width).append(" x ").append(origPreviewSize.height);
            } catch (Exception ignored) {
                ;
            }

            String.format("Camera.getParameters().setPreviewSize(%s, %s)", new Object[]{Integer.valueOf(supportPreviewSize.width), Integer.valueOf(supportPreviewSize.height)});

            try {
                params.setPreviewSize(supportPreviewSize.width, supportPreviewSize.height);
                camera.setParameters(params);
                // Reads back the size the camera actually applied, which is what the buffer check
                // and restart decision use.
                Camera.Size appliedSize = getSafeParameters().getPreviewSize();
                new StringBuilder("Camera.getParameters().getPreviewSize(): ").append(appliedSize.width).append(" x ").append(appliedSize.height);
                previewSizeSet = true;
                // Reallocates only when the buffer is smaller than the applied size needs, so a
                // shrinking preview keeps the larger buffer.
                if(previewCallback != null && previewBuffer != null && previewBuffer.length < appliedSize.width * appliedSize.height * ImageFormat.getBitsPerPixel(getSafeParameters().getPreviewFormat()) / 8) {
                    applyPreviewCallback(previewCallback);
                }
                // Restarting makes the running preview pick up the new size; an unchanged size or
                // a stopped preview skips it.
                if(previewRunning && origPreviewSize != null && !origPreviewSize.equals(appliedSize)) {
                    stopPreview();
                    startPreview();
                }
            } catch (Exception ex) {
                Log.e("CameraEngine", "Camera.setParameters(PreviewSize) failed: " + ex);
                if(origPreviewSize != null) {
                    try {
                        params.setPreviewSize(origPreviewSize.width, origPreviewSize.height);
                        camera.setParameters(params);
                    } catch (Exception resetError) {
                        Log.e("CameraEngine", "Camera.setParameters(PreviewSize) RESET failed: " + resetError);
                    }
                }
            }

        }
    }

    /**
     * Sets a single frame rate and then a fixed fps range, aiming for 24 fps. The rate list is
     * sorted ascending in place, so "first above 24" is the smallest higher rate and the last
     * entry is the highest. Example: rates 15, 20, 30 give 30, while 10 and 15 give 15. With no
     * rate list, the target stays 24 for the range step.
     */
    public static synchronized void configurePreviewFps() {
        if(camera != null) {
            Parameters params = getSafeParameters();
            int targetPreviewFramerate = 24;
            List<Integer> frameRates = params.getSupportedPreviewFrameRates();
            if(frameRates != null && !frameRates.isEmpty()) {
                Collections.sort(frameRates);
                Iterator<Integer> iterator = frameRates.iterator();

                Integer f;
                while(iterator.hasNext()) {
                    f = iterator.next();
                    f = Integer.valueOf(f.intValue());
                }

                // Prefer exactly 24 fps, then the first rate above 24, then the highest rate
                targetPreviewFramerate = 0;
                iterator = frameRates.iterator();

                // The loop only scans for 24: each other value continues, and reaching 24 or the
                // end falls through to the fallbacks and ends at the break.
                while(true) {
                    if(iterator.hasNext()) {
                        f = iterator.next();
                        if(f.intValue() != 24) {
                            continue;
                        }

                        targetPreviewFramerate = 24;
                    }

                    if(targetPreviewFramerate == 0) {
                        iterator = frameRates.iterator();

                        while(iterator.hasNext()) {
                            f = iterator.next();
                            if(f.intValue() > 24) {
                                targetPreviewFramerate = f.intValue();
                                break;
                            }
                        }
                    }

                    if(targetPreviewFramerate == 0) {
                        targetPreviewFramerate = frameRates.get(frameRates.size() - 1).intValue();
                    }

                    int previousFrameRate = 0;

                    try {
                        previousFrameRate = params.getPreviewFrameRate();
                    } catch (Exception ignored) {
                        ;
                    }

                    String.format("Camera.getParameters().setPreviewFrameRate(%s)", new Object[]{Integer.valueOf(targetPreviewFramerate)});

                    try {
                        params.setPreviewFrameRate(targetPreviewFramerate);
                        camera.setParameters(params);
                    } catch (Exception ex) {
                        Log.e("CameraEngine", "Camera.setParameters(PreviewFrameRate) failed: " + ex);
                        // With no previous rate to restore this returns from the whole method, so
                        // the fps range step below is skipped.
                        if(previousFrameRate <= 0) {
                            return;
                        }

                        try {
                            params.setPreviewFrameRate(previousFrameRate);
                            camera.setParameters(params);
                        } catch (Exception resetError) {
                            Log.e("CameraEngine", "Camera.setParameters(PreviewFrameRate) RESET failed: " + resetError);
                        }
                    }
                    break;
                }
            } else {
                Log.e("CameraEngine", "Camera.getParameters().getSupportedPreviewFrameRates() returns null or empty.");
            }

            // Range values are in thousandths of a frame per second, so a target of 24 becomes
            // 24000.
            if(Build.VERSION.SDK_INT >= 9) {
                List<int[]> fpsRanges = null;

                try {
                    fpsRanges = params.getSupportedPreviewFpsRange();
                } catch (Exception ex) {
                    Log.e("CameraEngine", "Camera.Parameters.getSupportedPreviewFpsRange() failed: " + ex);
                }

                if(fpsRanges != null && !fpsRanges.isEmpty()) {
                    Iterator fpsRange = fpsRanges.iterator();

                    while(fpsRange.hasNext()) {
                        int[] maxFps = (int[])fpsRange.next();
                        new StringBuilder("Camera supported preview fps range : [").append(maxFps[0]).append(", ").append(maxFps[1]).append("]");
                    }

                    int[] range;
                    int[] targetRange;
                    // A single supported range is used as is; otherwise the choice is an exact
                    // fixed range at the target, then a fixed range above it, then any range whose
                    // minimum is above it, then the last listed range. Example for 24000 with
                    // [15000,30000] and [30000,30000]: no exact match, so [30000,30000] is chosen.
                    if(fpsRanges.size() == 1) {
                        targetRange = (int[])fpsRanges.get(0);
                    } else {
                        range = null;
                        int targetFps = targetPreviewFramerate * 1000;
                        Iterator iterator = fpsRanges.iterator();

                        int[] candidate;
                        while(iterator.hasNext()) {
                            candidate = (int[])iterator.next();
                            if(targetFps == candidate[0] && targetFps == candidate[1]) {
                                range = candidate;
                                break;
                            }
                        }

                        if(range == null) {
                            iterator = fpsRanges.iterator();

                            while(iterator.hasNext()) {
                                candidate = (int[])iterator.next();
                                if(candidate[0] > targetFps && candidate[0] == candidate[1]) {
                                    range = candidate;
                                    break;
                                }
                            }
                        }

                        if(range == null) {
                            iterator = fpsRanges.iterator();

                            while(iterator.hasNext()) {
                                candidate = (int[])iterator.next();
                                if(candidate[0] > targetFps) {
                                    range = candidate;
                                    break;
                                }
                            }
                        }

                        if(range == null) {
                            targetRange = (int[])fpsRanges.get(fpsRanges.size() - 1);
                        } else {
                            targetRange = range;
                        }
                    }

                    range = null;

                    try {
                        range = new int[2];
                        params.getPreviewFpsRange(range);
                        new StringBuilder("Camera current preview fps range : [").append(range[0]).append(", ").append(range[1]).append("]");
                    } catch (Exception ex) {
                        range = null;
                    }

                    try {
                        // The range maximum is capped at 24000 and applied as a fixed range, so
                        // the example above ends as [24000,24000] and a range with maximum 15000
                        // gives [15000,15000].
                        int fps = targetRange[1] >= 24000?24000:targetRange[1];
                        params.setPreviewFpsRange(fps, fps);
                        String.format("Camera.getParameters().setPreviewFpsRange(%s, %s)", new Object[]{Integer.valueOf(fps), Integer.valueOf(fps)});
                        camera.setParameters(params);
                    } catch (Exception ex) {
                        Log.e("CameraEngine", "Camera.setParameters(PreviewFpsRange) failed: " + ex);
                        // The current range is restored only if it could be read before the
                        // change.
                        if(range != null) {
                            try {
                                params.setPreviewFpsRange(range[0], range[1]);
                                camera.setParameters(params);
                            } catch (Exception resetError) {
                                Log.e("CameraEngine", "Camera.setParameters(PreviewFpsRange) RESET failed: " + resetError);
                            }
                        }
                    }
                } else {
                    Log.e("CameraEngine", "Camera.getParameters().getSupportedPreviewFpsRange() returns null or empty.");
                }
            }

        }
    }

    /**
     * Maps 0 to off, 1 to auto, 2 to on, 3 to torch and any other value to off. The mode is
     * applied only when the camera lists it as supported; otherwise the flash setting stays as it
     * was and nothing is logged.
     */
    public static synchronized void setFlashMode(int flashMode) {
        if(camera != null) {
            Object strFlashMode = null;
            Parameters params = getSafeParameters();
            List supportedFlashModes = params.getSupportedFlashModes();
            if(supportedFlashModes != null) {
                for(Iterator iterator = supportedFlashModes.iterator(); iterator.hasNext(); strFlashMode = (String)iterator.next()) {
                    ;
                }
            }

            switch(flashMode) {
                case 0:
                    strFlashMode = "off";
                    break;
                case 1:
                    strFlashMode = "auto";
                    break;
                case 2:
                    strFlashMode = "on";
                    break;
                case 3:
                    strFlashMode = "torch";
                    break;
                default:
                    strFlashMode = "off";
            }

            if(supportedFlashModes != null && supportedFlashModes.indexOf(strFlashMode) >= 0) {
                try {
                    params.setFlashMode((String)strFlashMode);
                    camera.setParameters(params);
                } catch (Exception e) {
                    Log.e("CameraEngine", "Camera.setFlashMode() failed: " + e);
                }
            }
        }

    }

    /**
     * Exceptions from autoFocus are discarded, in which case the callback may never be called;
     * with no open camera nothing happens.
     */
    public static synchronized void autoFocus(AutoFocusCallback callback) {
        if(camera != null) {
            try {
                camera.autoFocus(callback);
            } catch (Exception ignored) {
                ;
            }
        }

    }

    /**
     * Applies the mode only when it appears in the supported list, so an unknown mode or a null
     * list leaves the focus mode unchanged.
     */
    public static synchronized void setFocusMode(String focusMode) {
        if(camera != null) {
            Object strFocusMode = null;
            Parameters params = getSafeParameters();
            List supportedFocusModes = params.getSupportedFocusModes();
            if(supportedFocusModes != null) {
                for(Iterator iterator = supportedFocusModes.iterator(); iterator.hasNext(); strFocusMode = (String)iterator.next()) {
                    ;
                }
            }

            if(supportedFocusModes != null && supportedFocusModes.indexOf(focusMode) >= 0) {
                try {
                    params.setFocusMode(focusMode);
                    camera.setParameters(params);
                } catch (Exception e) {
                    Log.e("CameraEngine", "Camera.setFocusMode() failed: " + e);
                }
            }
        }

    }

    /**
     * Creates the handler on the main looper when it is missing, so posts made after release still
     * work; the runnable always runs on the main thread, whichever thread calls this.
     */
    private static synchronized void runOnMainThread(Runnable runnable) {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(runnable);
    }

    /**
     * Callbacks are delivered on the main thread through runOnMainThread.
     */
    public interface CameraListener {
        void onCameraOpenFailed();

        /**
         * isFront is true when the opened camera's facing is 1.
         */
        void onCameraOpened(boolean isFront);
    }
}
