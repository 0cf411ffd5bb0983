/*
 * Shows the camera preview through GL, running each frame through a filter renderer when filter
 * data or an adjustment is set, and reading one frame back as a bitmap when a callback is waiting.
 * Settings changed from outside are kept in fields and, once the GL surface is ready, handed to
 * the renderer as tasks queued on the GL thread, each followed by a render request. When the
 * view's tag contains "video_record", a custom EGL helper is installed so the same context can
 * also draw each frame into an encoder's input surface. startRecording creates the encoder and
 * encode surface before setting recording, and processFrame then encodes every frame.
 * restartPreview stops the tracks, keeps segments longer than 250 ms, and sets releasePending so
 * the next frame restores the window surface.
 */
package com.belribex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.belribex.record.EncoderTracks;
import com.belribex.record.RecordHandler;
import com.belribex.record.RecordTracker;
import com.belribex.record.VideoEncoder;
import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;
import com.belribex.gl.GlHelper;

import java.io.File;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CameraPreview extends CameraPreview2 implements CameraPreview2.SurfaceTextureCallback {
    private int[] vertexCoords, textureCoords, indexBuffer;
    /**
     * Filter renderer that processFrame draws with; every queued settings task runs against it on
     * its glView's thread.
     */
    private CameraFilter renderer = new CameraFilter(this, (String) getTag());
    private AdjustmentData adjustment;
    private ExtraData extraData;
    private boolean centerCrop;

    /**
     * One-shot request: processFrame clears it after delivering a single frame.
     */
    public BitmapCallback bitmapCallback;
    /**
     * Read-back buffer reused across captures; it is only ever replaced by a larger one.
     */
    private ByteBuffer pixelBuffer;
    /**
     * When true, a capture reads the processed texture; when false, it reads the raw camera
     * texture.
     */
    public boolean swapSize;

    public CameraPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(final Context context) {
        super(context);
    }

    @Override
    protected final void onInit() {
        // Registers this object so the base class's surface-texture callbacks below reach it.
        setSurfaceTextureCallback(this);

        final Object tag = getTag();
        Log.e("CameraEngine", "CameraPreview tag: " + tag);
        // Without a String tag neither EGL branch runs, so recording stays disabled and centerCrop
        // stays false.
        if (tag != null && tag instanceof String) {
            final String s = (String) tag;
            if (s.contains("video_record")) {
                recordEnabled = true;
                // Recording mode installs the custom context and window-surface factories; the
                // other branch keeps GLSurfaceView's default factories with the same RGBA8888,
                // 16-bit depth config.
                initEgl();
                recordHandler = new RecordHandler();
                recordTracker = new RecordTracker();
            } else {
                setEGLContextClientVersion(2);
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            }

            // This flag is what isFlipped reports to the base class.
            centerCrop = s.contains("center_crop");
            new StringBuilder("adjustPositionVertex: ").append(centerCrop).append(", ").append(s);
        }
    }

    @Override
    protected final boolean isFlipped() {
        return centerCrop;
    }

    public final void setFilterAndAdjustment(final ExtraData extraData, final AdjustmentData adjustmentData) {
        this.extraData = extraData;
        this.adjustment = adjustmentData;

        // Before the surface is ready the values are only stored; onGlReady pushes them later.
        if (surfaceReady) {
            renderer.glView.queueEvent(new ExtraApplyTask(renderer, this.extraData, this.adjustment));
            renderer.glView.requestRender();
        }
    }

    public void setFilterIntensity(final float intensity) {
        // Ignored when no filter data is set; otherwise the ratio is written into the ExtraData
        // object itself, so a later ExtraApplyTask carries it too.
        if (extraData != null) {
            extraData.ratio = intensity;
            if (surfaceReady) {
                renderer.glView.queueEvent(new IntensityUpdateTask(renderer, intensity));
                renderer.glView.requestRender();
            }
        }
    }

    public void setAdjustment(final AdjustmentData adjustment) {
        this.adjustment = adjustment;
        if (surfaceReady) {
            renderer.glView.queueEvent(new AdjustApplyTask(renderer, this.adjustment));
            renderer.glView.requestRender();
        }
    }

    /**
     * surfaceReady gates queued updates and is set by onGlReady and onViewSizeChanged;
     * releasePending is set by restartPreview and consumed by the next processFrame.
     */
    private boolean surfaceReady, releasePending;
    @Override
    public final void onGlReady() {
        // The renderer is initialised first, then the stored settings, which may still be null,
        // are applied.
        renderer.onSurfaceCreated();
        surfaceReady = true;

        renderer.glView.queueEvent(new ExtraApplyTask(renderer, extraData, adjustment));
        renderer.glView.requestRender();
        renderer.updateScaleBlendParams(vertexCoords, textureCoords, indexBuffer);
    }

    @Override
    public final void onViewSizeChanged(int width, int height) {
        Log.e("CameraEngine", "CameraPreview onSurfaceChanged(" + width + ", " + height + ").");
        renderer.onSurfaceChanged(width, height);
        surfaceReady = true;
    }

    @Override
    public final void onPreviewSizeChanged(final int previewWidth, final int previewHeight,
                                            final boolean isCameraRear, final int orientation) {
        Log.e("CameraEngine", "CameraPreview onPreviewSizeChanged(" + String.format(
                "%s, %s, %s, %s", previewWidth, previewHeight, isCameraRear, orientation) + ").");
    }

    @Override
    public final int processFrame(final int cameraTexture, final int previewWidth, final int previewHeight) {
        int res = cameraTexture;
        // With neither filter data nor adjustment, the camera texture is returned untouched and
        // the renderer is not drawn.
        if (extraData != null || adjustment != null) {
            renderer.currentTexture = cameraTexture;
            renderer.onDrawFrame();
            res = renderer.resultTexture;
        }

        if (bitmapCallback != null) {
            final BitmapCallback bitmapCallback = this.bitmapCallback;
            // Cleared before drawing, so the callback fires for exactly one frame and must be set
            // again for another capture.
            this.bitmapCallback = null;

            if (pixelBuffer == null || pixelBuffer.capacity() < (previewHeight * previewWidth << 2)) {
                // Capture buffer at 4 bytes per pixel, reallocated when the preview grows; a
                // 720x1280 preview takes 720 * 1280 << 2 = 3,686,400 bytes.
                pixelBuffer = ByteBuffer.allocate(previewHeight * previewWidth << 2);
            }
            // Rewinds so the read-back fills the buffer from its start.
            pixelBuffer.rewind();

            // Height is passed before width, and bufferToBitmap gets the same order.
            drawFrame(swapSize ? res : cameraTexture, previewHeight, previewWidth, pixelBuffer);
            bitmapCallback.onBitmap(GlHelper.bufferToBitmap(pixelBuffer, previewHeight, previewWidth));
        }

        // video recording encode.
        if (recordEnabled) {
            if (recording) {
                // Makes the encode surface current, draws the frame, drains the encoder, and swaps
                // to submit the frame, then restores the window surface so the view's own drawing
                // continues.
                eglHelper.makeEncodeCurrent();

                drawFrame(res, previewHeight, previewWidth, null);
                mediaEncoder.encoder.drainEncoder();
                eglHelper.swapEncodeBuffers();

                eglHelper.makeCurrent();
            } else if (releasePending) {
                eglHelper.makeCurrent();
                releasePending = false;
                Log.e("AVEncoder", " mEGL10.eglMakeCurrent()");
            }
        }
        return res;
    }

    @Override
    public final void initView() {
        Log.e("CameraEngine", "CameraPreview surfaceDestroyed().");
    }

    /**
     * Receives a captured preview frame.
     */
    public interface BitmapCallback {
        void onBitmap(final Bitmap bitmap);
    }

    /**
     * Called when an operation of the preview has completed.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    static final class SimpleEglFactory implements EglSurfaceHelper {
        /**
         * Client version 2 goes into createContext's attribute list under the key below.
         */
        private int contextClientVersion = 2;
        private int contextClientVersionKey = 12440;

        private EGL10 eglInstance;
        private EGLDisplay eglDisplay;
        private EGLConfig eglConfig;
        private EGLContext eglContext;
        private EGLSurface windowSurface;

        private SimpleEglFactory() {
        }

        @Override
        public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay eglDisplay) {
            // initEgl installs a separate config chooser, so this helper serves only as context
            // and window-surface factory.
            throw new UnsupportedOperationException("SimpleEGLFactory doesn't support: chooseConfig");
        }

        @Override
        public final EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
            // Stores the display, config and EGL instance so makeCurrent and the encode-surface
            // methods can reuse them; createContext must run before any of those.
            this.eglInstance = egl;
            this.eglDisplay = eglDisplay;
            this.eglConfig = eglConfig;

            final int[] contextAttributes = new int[]{
                    contextClientVersionKey, contextClientVersion,
                    12344};
            // The version is 2 here, so the attribute list is always passed.
            final int[] attrs = contextClientVersion != 0 ? contextAttributes: null;
            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrs);
            Log.e("OpenGLES", "createContext: " + eglContext);
            return eglContext;
        }

        @Override
        public final void destroyContext(EGL10 egl, EGLDisplay eglDisplay, EGLContext eglContext) {
            Log.e("OpenGLES", "destroyContext: " + eglContext);
            egl.eglDestroyContext(eglDisplay, eglContext);
        }

        @Override
        public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig, Object nativeWindow) {
            // If this throws, the failure is logged and null is returned.
            try {
                // The attribute list holds only its terminator.
                windowSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, nativeWindow, new int[]{ EGL10.EGL_NONE });
            } catch (IllegalArgumentException e) {
                windowSurface = null;
                Log.e("OpenGLES", "eglCreateWindowSurface (native)", e);
            }
            Log.e("OpenGLES", "createWindowSurface: " + windowSurface);
            return windowSurface;
        }

        @Override
        public final void destroySurface(EGL10 egl, EGLDisplay eglDisplay, EGLSurface eglSurface) {
            Log.e("OpenGLES", "destroySurface: " + eglSurface);
            egl.eglDestroySurface(eglDisplay, eglSurface);
        }

        @Override
        public final void makeCurrent() {
            // Binds the window surface most recently created by createWindowSurface.
            eglInstance.eglMakeCurrent(eglDisplay, windowSurface, windowSurface, eglContext);
        }

        private EGLSurface encodeSurface;

        @Override
        public final void createEncodeSurface(Surface surface) {
            final int[] attribs = {
                    EGL10.EGL_NONE
            };
            // Destroys the previous encode surface so each new recording replaces it rather than
            // keeping several.
            if (encodeSurface != null) {
                eglInstance.eglDestroySurface(eglDisplay, encodeSurface);
            }
            encodeSurface = eglInstance.eglCreateWindowSurface(eglDisplay, eglConfig, surface, attribs);
            Log.e("OpenGLES", "createEncodeWindowSurface: " + encodeSurface);
        }

        @Override
        public final void makeEncodeCurrent() {
            eglInstance.eglMakeCurrent(eglDisplay, encodeSurface, encodeSurface, eglContext);
        }

        @Override
        public final void swapEncodeBuffers() {
            eglInstance.eglSwapBuffers(eglDisplay, encodeSurface);
        }
    }

    interface EglSurfaceHelper extends GLSurfaceView.EGLConfigChooser, GLSurfaceView.EGLContextFactory,
            GLSurfaceView.EGLWindowSurfaceFactory {
        void makeCurrent();

        void createEncodeSurface(final Surface surface);

        void makeEncodeCurrent();

        void swapEncodeBuffers();
    }

    // Recording support.
    private boolean recordEnabled;
    private boolean recording;
    private String recordPath;
    private RecordHandler recordHandler;
    private RecordTracker recordTracker;
    private EglSurfaceHelper eglHelper;

    private VideoEncoder mediaEncoder;

    /**
     * Installs the helper as context and window-surface factory; onInit calls this in recording
     * mode.
     */
    private void initEgl() {
        eglHelper = new SimpleEglFactory();

        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setEGLContextFactory(eglHelper);
        setEGLWindowSurfaceFactory(eglHelper);
    }

    // video encoder.
    public final void startRecording(final String path, final RecordHandler.RecordCallback callback) {
        // Ignored when recording mode is off; a second start while recording only logs.
        if (!recordEnabled) {
            return;
        }
        if (recording) {
            Log.e("AVEncoder", "AVEncoder preview startRecording()");
            return;
        }
        try {
            // The encoder and its encode surface are created before recording is set, so
            // processFrame never draws to a missing surface.
            mediaEncoder = new VideoEncoder(new File(path));
            eglHelper.createEncodeSurface(mediaEncoder.encoder.inputSurface);

            recording = true;
            recordPath = path;
            final EncoderTracks tracks = mediaEncoder.tracks;
            if (tracks.videoTrack != null) {
                tracks.videoTrack.start();
            }
            if (tracks.audioTrack != null) {
                tracks.audioTrack.start();
            }
            // Start time used by restartPreview to compute the segment duration.
            mediaEncoder.startTime = System.currentTimeMillis();
            Log.e("AVEncoder", "startRecording(): " + 720 + "x" + 1280);

            recordHandler.callback = callback;
            // Drops any pending handler messages before posting message 1 with no delay.
            recordHandler.handler.removeCallbacksAndMessages(null);
            recordHandler.handler.sendEmptyMessageDelayed(1, 0L);
        } catch (Exception e) {
            Log.e("AVEncoder", "startRecording() failed.", e);
            // On any failure, recording is cleared and message 4 is sent with the new callback
            // attached.
            recording = false;
            recordHandler.callback = callback;
            recordHandler.handler.obtainMessage(4, 0L).sendToTarget();
        }
    }

    public final void restartPreview() {
        if (!recordEnabled) {
            return;
        }
        if (!recording) {
            Log.e("AVEncoder", "AVEncoder preview stopRecording()");
            return;
        }
        // Cleared first so processFrame stops drawing to the encoder; releasePending makes the
        // next frame restore the window surface.
        recording = false;
        releasePending = true;
        try {
            Log.e("AVEncoder", "AVEncoder stopRecording() --- 1");
            long duration;
            if (mediaEncoder.tracks != null) {
                mediaEncoder.tracks.stop();
                // Tracks are nulled after stopping, so a later stop on this encoder takes the
                // zero-duration branch.
                mediaEncoder.tracks = null;
                duration = System.currentTimeMillis() - mediaEncoder.startTime;
            } else {
                duration = 0L;
            }
            Log.e("AVEncoder", "AVEncoder stopRecording() --- 2: " + duration);
            // Short takes are dropped: a 200 ms take sends message 4, while a 1500 ms take is
            // prepended as a segment, saved, and reported with message 3.
            if (duration > 250) {
                final RecordTracker.RecordSegment segment = new RecordTracker.RecordSegment();
                segment.path = recordPath;
                segment.duration = duration;
                // addFirst keeps the newest segment at the front.
                recordTracker.segments.addFirst(segment);
                recordTracker.save();
                recordHandler.handler.sendEmptyMessage(3);
            } else {
                recordHandler.handler.obtainMessage(4, 0L).sendToTarget();
            }
        } catch (Exception e) {
            Log.e("AVEncoder", "stopRecording() failed.", e);
            recordHandler.handler.obtainMessage(4, 0L).sendToTarget();
        }
    }

    public RecordTracker getRecordTracker() {
        return recordTracker;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void release() {
        super.release();
    }

    public static String saveBitmap(final String folderPath, final Bitmap bitmap) {
        final File file = new File(folderPath);
        // Creates the folder if needed; the file name comes from System.nanoTime(), so a folder
        // "shots" gives "shots/<nanos>.jpg" under its absolute path.
        file.mkdirs();
        final String path = file.getAbsolutePath() + "/" + System.nanoTime() + ".jpg";
        GlHelper.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
        return path;
    }
}
