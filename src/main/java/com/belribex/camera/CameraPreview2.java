/*
 * Shows a live camera preview through OpenGL ES 2.0, acting as its own renderer and as listener of
 * the SurfaceTexture it builds on the GL thread. Opening, switching and reattaching the camera are
 * posted to a private handler thread that calls CameraEngine; onFrameAvailable requests a redraw,
 * and onDrawFrame latches the frame, sizes FrameDrawer from the preview size when needed, then
 * draws. With a SurfaceTextureCallback set, each frame is first rendered offscreen, passed to
 * processFrame, and the texture it returns is shown. The camera, cameraId and size fields are
 * written from the GL, handler and UI threads.
 */
package com.belribex.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.belribex.gl.GlHelper;
import com.belribex.gl.TextureVertexUtil;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraPreview2 extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

    public interface CameraSwitchListener {
        void onCameraSwitched();
    }

    /**
     * onGlReady, onViewSizeChanged, onPreviewSizeChanged and processFrame are called on the GL
     * thread, and initView runs there too from the event queued by onPause.
     */
    public interface SurfaceTextureCallback {

        void initView();

        void onGlReady();

        void onPreviewSizeChanged(int width, int height, boolean isFrontCamera, int previewOrientation);

        void onViewSizeChanged(int width, int height);

        /**
         * Receives framebuffer texture 0, which drawOes filled with the rotated camera frame, and
         * returns the texture to show; returning the camera's own texture id makes drawFrame use
         * the external-OES program.
         */
        int processFrame(int textureId, int width, int height);


    }

    public Camera camera;
    /**
     * -1 until a camera opens; then the facing value from CameraEngine.getCameraInfo(), which
     * restartPreview reopens by.
     */
    public int cameraId;
    private SurfaceTextureCallback callback;
    private int desiredWidth;
    private int desiredHeight;
    private boolean frameLogged;
    /**
     * External-OES texture the camera writes into; -1 before onSurfaceCreated and after onPause.
     */
    private int textureId;
    public SurfaceTexture surfaceTexture;
    private Surface surface;
    private FrameDrawer frameDrawer;
    private float[] mvpMatrix;
    private float[] textureMatrix;
    /**
     * Preview size cached by onDrawFrame; zero makes the next frame re-query the camera and
     * reconfigure FrameDrawer, which switchCamera and surfaceDestroyed rely on.
     */
    private int previewWidth;
    private int previewHeight;
    private int viewWidth;
    private int viewHeight;
    private int renderMode;
    private ByteBuffer buffer;
    private Handler handler;
    private HandlerThread handlerThread;
    private CameraEngine.CameraListener settings;
    private final byte[] lock;

    public CameraPreview2(Context context) {
        super(context);
        this.cameraId = -1;
        this.desiredWidth = 0;
        this.desiredHeight = 0;
        this.textureId = -1;
        this.lock = new byte[0];
        initView();
    }

    public CameraPreview2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cameraId = -1;
        this.desiredWidth = 0;
        this.desiredHeight = 0;
        this.textureId = -1;
        this.lock = new byte[0];
        initView();
    }

    /**
     * setEGLContextClientVersion must come before setRenderer, which starts the GL thread; onInit
     * runs between them while such settings can still change. The handler thread starts here so
     * startPreview can post to it at once.
     */
    private void initView() {
        this.setEGLContextClientVersion(2);
        this.onInit();
        this.setRenderer(this);
        // 0 is RENDERMODE_WHEN_DIRTY, so frames are drawn only when onFrameAvailable calls
        // requestRender.
        this.renderMode = 0;
        this.setRenderMode(this.renderMode);
        frameDrawer = new FrameDrawer();
        this.mvpMatrix = new float[16];
        Matrix.setIdentityM(this.mvpMatrix, 0);
        this.textureMatrix = new float[16];
        this.handlerThread = new HandlerThread("CameraHandlerThread");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    protected void onInit() {
    }

    protected boolean isFlipped() {
        return false;
    }

    /**
     * Runs on the GL thread for each new EGL context: builds the camera texture and its
     * SurfaceTexture, and if a camera is already open, restartPreview reopens it so it targets
     * this new SurfaceTexture.
     */
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {// surface创建守调用
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        textureId = GlHelper.createExternalTexture();// 生成相机采样ID
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        if (callback != null) {
            callback.onGlReady();
        }
        if (camera != null) {
            restartPreview();
        }
    }

    /**
     * Also restarts an open camera so the preview reattaches after a resize; the stored size
     * becomes the on-screen viewport passed to drawFrame.
     */
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        StringBuilder builder = (new StringBuilder("CameraPreview[GLSurfaceView] onSurfaceChanged(")).append(width).append(", ");
        builder.append(height).append(").");// surface尺寸改变
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        if (callback != null) {
            callback.onViewSizeChanged(viewWidth, viewHeight);
        }

        if (camera != null) {
            restartPreview();
        }
    }

    /**
     * Clears, latches the newest camera frame, then stops without further drawing when the
     * SurfaceTexture, camera, view size or preview size is missing.
     */
    public final void onDrawFrame(GL10 gl) {///// 渲染每一帧回调

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (surfaceTexture == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : SurfaceTexture is null.");
        } else {
            surfaceTexture.updateTexImage();// 将当前帧图像更新到Android OS提供的跟OpenGL 绑定的 Texture 中。要在 OpenGL 线程中执行，否则会报错
            if (camera == null) {
                Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : camera is null.");
            } else if (viewWidth != 0 && viewHeight != 0) {
                if (!CameraEngine.isPreviewSizeSet()) {
                    Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : camera preview size is not ready.");
                } else {
                    int frameWidth = previewWidth;
                    int frameHeight = previewHeight;
                    // Reconfigures when the cached preview size was zeroed by switchCamera or
                    // surfaceDestroyed, or when FrameDrawer.release cleared sizeChanged on pause;
                    // otherwise the cached size is reused.
                    if (previewWidth == 0 || previewHeight == 0 || !frameDrawer.sizeChanged) {
                        ////////////////////////////////////////////////首次进入，尺寸改变回调////////////////////////////
                        Camera.Size size = null;

                        // Any exception or a null size skips this frame; nothing is cached, so the
                        // next frame tries again.
                        try {
                            size = camera.getParameters().getPreviewSize();
                        } catch (Exception ignored) {
                        }

                        if (size == null) {
                            return;
                        }
                        /////////////////////////////////////////////////////////////////////////////////////////////////////

                        previewWidth = size.width;
                        previewHeight = size.height;
                        frameWidth = size.width;
                        frameHeight = size.height;
                        // Compares the preview turned a quarter with the view: 1280 x 720 against
                        // a 720 x 1280 view gives 1280*720 == 720*1280, so nothing is logged.
                        if (frameWidth * viewWidth != frameHeight * viewHeight) {
                            Log.e("CameraEngine",
                                    "CameraPreview[GLSurfaceView] getPreviewSize() not match aspect ratio: "
                                            + String.format("%s x %s VS %s x %s", viewWidth, viewHeight, frameHeight, frameWidth));
                        }

                        boolean isFrontCamera = CameraEngine.isFrontCamera();
                        int previewOrientation = CameraEngine.getCameraInfo().orientation;
                        String information = String.format("%s, %s, %s, %s",
                                previewWidth, previewHeight, isFrontCamera, previewOrientation);
                        StringBuilder builder = (new StringBuilder("CameraPreview[GLSurfaceView] onPreviewSizeChanged("))
                                .append(information).append(").");
                        // Width and height are swapped so the offscreen targets are portrait: a
                        // 1280 x 720 preview gives 720 x 1280; setSize skips the rebuild if that
                        // size is unchanged.
                        frameDrawer.setSize(previewHeight, previewWidth);
                        //------传入输入尺寸，输出尺寸，展示旋转层--------------------------------------
                        TextureVertexUtil.adjustPositionVertex(frameDrawer.rgbVertices, previewHeight, previewWidth,
                                viewWidth, viewHeight, isFlipped());
                        // Both calls edit FrameDrawer's buffers in place: rgbVertices shape the
                        // on-screen quad in draw, and rgbFlippedTexCoords are what drawOes samples
                        // with, so sensor orientation and front-camera handling are applied when
                        // the frame is copied offscreen.
                        TextureVertexUtil.adjustRotatedTextureVertex(frameDrawer.rgbFlippedTexCoords,
                                previewOrientation, isFrontCamera);

                        if (callback != null) {
                            callback.onPreviewSizeChanged(frameWidth, frameHeight, isFrontCamera, previewOrientation);
                        }
                    }

                    // Part 1: Draw camera's texture onto a framebuffer.
                    // ------------可进行滤镜，磨皮操作---------------------------
                    int outputTexture = textureId;
                    surfaceTexture.getTransformMatrix(this.textureMatrix);
                    // Without a callback the camera texture goes straight to drawFrame; with one,
                    // drawOes first copies it into framebuffer texture 0 and processFrame may
                    // replace it.
                    if (callback != null) {
                        outputTexture = this.frameDrawer.drawOes(textureId, buffer);
                        if (buffer != null) {
                            buffer.array();
                        }
                        outputTexture = callback.processFrame(outputTexture, frameWidth, frameHeight);
                    }
                    // ----------Part 2: Draw the framebuffer's texture onto screen.
                    drawFrame(outputTexture, viewWidth, viewHeight, null);
                }
            } else {
                Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : surface size is 0.");
            }
        }
    }

    /**
     * Picks the program by texture kind: the camera's own id needs the external-OES sampler, any
     * other id is sampled as 2D. A null pixelBuffer draws into the currently bound framebuffer at
     * width x height; otherwise drawRgb renders into FrameDrawer's second offscreen target at the
     * drawer's size.
     */
    protected final void drawFrame(int texture, int width, int height, ByteBuffer pixelBuffer) {
        if (texture == textureId) {
            if (pixelBuffer == null) {
                frameDrawer.draw(texture, width, height, true, this.mvpMatrix, this.textureMatrix);
            } else {
                frameDrawer.drawRgb(texture, pixelBuffer);
            }
        } else if (pixelBuffer == null) {
            frameDrawer.draw(texture, width, height, false, this.mvpMatrix, this.textureMatrix);
        } else {
            frameDrawer.drawRgb(texture, pixelBuffer);
        }
    }


    public final void onFrameAvailable(SurfaceTexture texture) {
        if (!frameLogged) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onFrameAvailable().");
            frameLogged = true;
        }

        if (renderMode == 0) {
            requestRender();
        }

    }


    /**
     * Zeroing every size makes the next onDrawFrame re-query the preview. Because camera becomes
     * null, neither onSurfaceCreated nor restartPreview will reopen it; only startPreview opens a
     * camera again.
     */
    public final void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = null;
        surface = null;
        viewWidth = 0;
        viewHeight = 0;
        previewWidth = 0;
        previewHeight = 0;
        if (camera != null) {
            CameraEngine.release();
            camera = null;
        }

    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        StringBuilder builder = (new StringBuilder("CameraPreview[GLSurfaceView] setSurfaceTextureCallback(")).
                append(callback.getClass().getSimpleName()).append(").");
        this.callback = callback;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The id is taken and the field cleared at once, while deletion is queued to the GL thread
     * that owns the context; the queued work also releases FrameDrawer, forcing a full rebuild on
     * the next draw, then calls callback.initView.
     */
    public void onPause() {
        final int textureId = this.textureId;
        this.textureId = -1;
        queueEvent(new Runnable() {
            public final void run() {

                if (textureId != -1) {
                    int id = textureId;
                    if (id > 0) {
                        GlHelper.deleteTextures(new int[]{id});
                    }
                }

                if (CameraPreview2.this.frameDrawer != null) {
                    CameraPreview2.this.frameDrawer.release();
                }

                if (CameraPreview2.this.callback != null) {
                    CameraPreview2.this.callback.initView();
                }

            }
        });
        super.onPause();
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread.interrupt();
        }
    }

    public final void useDefaultSize() {
        if (desiredWidth != 720 || desiredHeight != 1280) {
            desiredWidth = 720;
            desiredHeight = 1280;
            requestLayout();
        }
    }

    /**
     * Fits the largest box of the desired aspect into the offered size: 1080 x 2000 gives
     * 720*2000/1280 = 1125 > 1080, so the result is 1080 x 1280*1080/720 = 1920. Integer division
     * truncates.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (desiredWidth > 0 && desiredHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width < desiredWidth * height / desiredHeight) {
                this.setMeasuredDimension(width, desiredHeight * width / desiredWidth);
            } else {
                this.setMeasuredDimension(desiredWidth * height / desiredHeight, height);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only ids 0 and 1 pass, checked on the caller's thread; the id and listener are stored on the
     * handler thread before opening so restartPreview can reuse them.
     */
    public final void startPreview(final int cameraId, final CameraEngine.CameraListener listener) {
        this.onWindowVisibilityChanged(View.VISIBLE);
        if (cameraId != 0 && cameraId != 1) {
            throw new IllegalArgumentException("Camera id is not correct : " + cameraId);
        } else {
            handler.post(new Runnable() {
                public final void run() {
                    CameraPreview2.this.cameraId = cameraId;
                    CameraPreview2.this.settings = listener;
                    Camera openedCamera = CameraEngine.open(
                            CameraPreview2.this.cameraId, CameraPreview2.this.settings, null);
                    CameraPreview2.this.updatePreview(openedCamera);
                }
            });
        }
    }

    private void restartPreview() {
        this.onWindowVisibilityChanged(View.VISIBLE);
        if (camera != null && cameraId != -1) {
            handler.post(new Runnable() {
                public final void run() {
                    Camera camera = CameraEngine.open(cameraId, settings, null);
                    updatePreview(camera);
                }
            });
        }
    }

    /**
     * Needs an open camera and at least two cameras, otherwise it only logs. The preview size is
     * zeroed so the next onDrawFrame reconfigures for the new camera, and the listener then runs
     * on the handler thread.
     */
    public final void switchCamera(final CameraSwitchListener listener) {
        if (camera == null) {
            Log.e("CameraEngine", "Plz call startPreview(int, CameraEngineListener) before switching camera.");
        } else if (CameraEngine.getNumberOfCameras() <= 0) {
            Log.e("CameraEngine", "Fail to switch preview because there is no camera.");
        } else if (CameraEngine.getNumberOfCameras() == 1) {
            Log.e("CameraEngine", "Fail to switch preview because there is only one camera.");
        } else {
            handler.post(new Runnable() {
                public final void run() {
                    Camera switchedCamera = CameraEngine.switchCamera();
                    CameraPreview2.this.previewWidth = 0;
                    CameraPreview2.this.previewHeight = 0;
                    CameraPreview2.this.updatePreview(switchedCamera);
                    if (listener != null) {
                        listener.onCameraSwitched();
                    }

                }
            });
        }
    }

    /**
     * Runs on the handler thread. The camera is adopted only if CameraEngine also has camera info,
     * and preview starts only once CameraEngine reports a preview size.
     */
    private void updatePreview(Camera camera) {
        if (camera == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] updatePreview() null.");
        } else {
            Camera.CameraInfo cameraInfo = CameraEngine.getCameraInfo();
            if (cameraInfo != null) {
                this.camera = camera;
                // Storing the facing value lets restartPreview reopen the camera now in use after
                // a switch.
                this.cameraId = cameraInfo.facing;
                CameraEngine.setPreviewTexture(surfaceTexture);
                if (surfaceTexture == null) {
                    Log.e("CameraEngine", "CameraPreview[GLSurfaceView] setPreview() null.");
                }

                if (CameraEngine.isPreviewSizeSet()) {
                    CameraEngine.startPreview();
                }

            }
        }
    }

    public Surface getSurface() {
        return this.surface;
    }

    public int getCameraId() {
        return this.cameraId;
    }
}
