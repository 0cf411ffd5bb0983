/*
 * Runs a source bitmap through an optional lookup-table pass and an optional scaled blend pass on
 * an offscreen EGL pbuffer, then copies the result into a Bitmap. The constructor sizes the
 * pbuffer to the source bitmap, installs a LutRenderer, and queues the upload of the source
 * pixels. process queues a parameter update, a draw request and a marker task on the same render
 * thread, then blocks until the marker has run. Because that thread's Handler runs posted tasks in
 * the order they were posted, the marker runs only after the frame has been drawn and read into
 * the renderer's pixelBuffer.
 */
package com.belribex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.belribex.camera.ShaderProgram;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.filter2.ResourceIds;
import com.belribex.gl.GlHelper;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlImageProcessor {
    /**
     * 无屏幕渲染器
     */
    public PbufferRenderer offscreen;
    LutRenderer renderer;

    /**
     * 图像处理
     *
     * @param context 上下文
     * @param sourceBitmap 源图
     */
    public GlImageProcessor(Context context, final Bitmap sourceBitmap) {
        // The pbuffer takes the source bitmap's size, and process later checks the output bitmap
        // against this same width and height.
        this.offscreen = new PbufferRenderer(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The byte argument only selects the package-private constructor, which ignores it and
        // delegates to the private one.
        this.renderer = new LutRenderer(context, (byte)0);
        // setRenderer posts EGL setup, onSurfaceCreated and onSurfaceChanged to the render thread.
        // The upload queued next runs after them, so inputTextureId already holds a real texture
        // when it is used.
        this.offscreen.setRenderer(this.renderer);
        this.offscreen.queueEvent(new Runnable() {
            @Override
            public final void run() {
                // The upload runs inside a queued task because texture calls need the EGL context,
                // which is current only on the render thread.
                GlHelper.uploadBitmapToTexture(renderer.inputTextureId, sourceBitmap, false);
            }
        });
    }

    /**
     * 处理图像
     *
     * @param lutBitmap 滤镜图
     * @param blendBitmap 混合图
     * @param vertexShaderSource 顶点着色器原始码
     * @param fragmentShaderSource 片断着色器原始码
     * @param intensity 滤镜强度
     * @param output 输出图
     * @return 返回处理结果图像
     */
    public final synchronized Bitmap process(final Bitmap lutBitmap, final Bitmap blendBitmap, final String vertexShaderSource, final String fragmentShaderSource, final float intensity, Bitmap output) {
        // With neither bitmap given, nothing is queued and the caller gets null, so no frame is
        // drawn.
        if (lutBitmap == null && blendBitmap == null) {
            return null;
        }
        this.offscreen.queueEvent(new Runnable() {
            @Override
            public final void run() {
                // A null LUT only disables the pass; the texture keeps whatever was uploaded
                // before.
                if (lutBitmap == null) {
                    renderer.lutFilter.enabled = false;
                } else {
                    GlHelper.uploadBitmapToTexture(renderer.lutTextureId, lutBitmap, false);
                    renderer.lutFilter.enabled = true;
                }
                // One intensity drives both passes. A value of exactly 0 makes onDrawFrame skip
                // both, and the source is read back unchanged.
                renderer.lutFilter.intensity = intensity;
                // setInputs disables the blend when blendBitmap is null. Otherwise it reads the
                // renderer's width and height, which onSurfaceChanged set earlier on this same
                // thread.
                renderer.setInputs(blendBitmap, vertexShaderSource, fragmentShaderSource);
                renderer.blendFilter.intensity = intensity;
            }
        });
        // The draw is posted after the parameter task, so onDrawFrame sees the new values.
        this.offscreen.requestRender();
        // A new lock and flag are made for each call. The one-element array lets the anonymous
        // task set the flag.
        final byte[] lock = new byte[0];
        final int[] conditionHolder = {0};
        this.offscreen.queueEvent(new Runnable() {
            @Override
            public final void run() {
                // This marker runs after onDrawFrame. It notifies and sets the flag while holding
                // the lock, so the waiter cannot wake up and recheck before the flag is 1.
                synchronized (lock) {
                    lock.notify();
                    conditionHolder[0] = 1;
                }
            }
        });
        synchronized (lock) {
            // An interrupt ends the wait without rethrowing; the interrupt flag is restored and no
            // image is returned.
            try {
                // The loop guards against spurious wakeups. It also covers the case where the
                // marker ran before this thread took the lock: the flag is already 1, so the
                // thread never waits.
                while (conditionHolder[0] != 1) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        // pixelBuffer is allocated by the first onDrawFrame. Since the draw always precedes the
        // marker, a completed wait normally finds it set.
        if (this.renderer.pixelBuffer != null) {
            // The caller's bitmap is reused only when both of its dimensions match the pbuffer.
            // For example, a 1080x1920 source with a 720x1280 output gets a new bitmap from
            // bufferToBitmap.
            if (output == null || output.getWidth() != this.offscreen.width || output.getHeight() != this.offscreen.height) {
                output = GlHelper.bufferToBitmap(this.renderer.pixelBuffer, this.offscreen.width, this.offscreen.height);
            } else {
                output.copyPixelsFromBuffer(this.renderer.pixelBuffer);
            }
            // The returned bitmap may or may not be the one passed in, so callers should use the
            // return value.
            return output;
        }
        return null;
    }

    /**
     * Lut渲染器
     */
    static final class LutRenderer implements GLSurfaceView.Renderer {
        /**
         * Four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
         * top-right. Together they cover the whole viewport.
         */
        public static final float[] VERTEX_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
        /**
         * One texture coordinate for each vertex above, in the same order, spanning 0 to 1 on both
         * axes.
         */
        public static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        private int height;
        private int width;
        private Context context;
        private FloatBuffer positionBuffer;
        private FloatBuffer textureCoordBuffer;
        private ShaderProgram previewDrawer;
        LutFilter lutFilter;
        int lutTextureId;
        ScaleBlendFilter blendFilter;
        int inputTextureId;
        private int blendTextureId;
        /**
         * Two texture/framebuffer pairs used in turn, so a pass never reads the texture it is
         * writing.
         */
        private int[] frameTextureIds;
        private int[] frameBufferIds;
        /**
         * Index of the pair written most recently. It starts at 0, so the first pass of a frame
         * writes pair 1.
         */
        private int pingPongIndex;
        /**
         * Allocated once at the surface size. It is reused on every frame and shared with process
         * for the readback.
         */
        ByteBuffer pixelBuffer;

        LutRenderer(Context context, byte unused) {
            this(context);
        }

        private LutRenderer(Context context) {
            this.context = context;
            this.positionBuffer = GlHelper.createFloatBuffer(VERTEX_COORDS);
            this.textureCoordBuffer = GlHelper.createFloatBuffer(TEXTURE_COORDS);
        }

        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);
            this.inputTextureId = GlHelper.createTexture2D();

            // Each shader source is read from a raw resource and run through decryptBytes before
            // it is compiled.
            this.lutFilter = new LutFilter(new String(decryptBytes(GlHelper.readAllBytes(this.context.getResources().openRawResource(ResourceIds.FilterIds.lut_v)))), new String(decryptBytes(GlHelper.readAllBytes(this.context.getResources().openRawResource(ResourceIds.FilterIds.lut_f)))));
            this.lutTextureId = GlHelper.createTexture2D();
            // The LUT pass samples this texture; process uploads each new LUT image into it.
            this.lutFilter.lutTextureId = this.lutTextureId;
            this.blendFilter = new ScaleBlendFilter(new String(decryptBytes(GlHelper.readAllBytes(this.context.getResources().openRawResource(ResourceIds.FilterIds.scale_blend_v)))), new String(decryptBytes(GlHelper.readAllBytes(this.context.getResources().openRawResource(ResourceIds.FilterIds.scale_blend_f)))));
            this.blendTextureId = GlHelper.createTexture2D();
            this.blendFilter.textureId = this.blendTextureId;
            this.previewDrawer = new ShaderProgram(true);
        }

        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            this.width = width;
            this.height = height;
            GLES20.glViewport(0, 0, this.width, this.height);
            // These arrays are created here because the framebuffers need the surface size, which
            // is known only in onSurfaceChanged.
            this.frameTextureIds = new int[2];
            this.frameBufferIds = new int[2];
            GlHelper.createFramebuffers(this.frameTextureIds, this.frameBufferIds, this.width, this.height);
        }

        @Override
        public final void onDrawFrame(GL10 gl) {
            // Starts from the source texture. Each enabled pass advances pingPongIndex and renders
            // into that pair, so the next pass reads the previous output. Example, starting at
            // index 0: the LUT pass moves to 1 and writes pair 1; the blend pass wraps to 0, reads
            // pair 1's texture and writes pair 0.
            int inputTex = this.inputTextureId;
            if (this.lutFilter.intensity != 0.0f && this.lutFilter.enabled) {
                this.pingPongIndex++;
                if (this.pingPongIndex >= 2) {
                    this.pingPongIndex = 0;
                }
                inputTex = this.lutFilter.draw(inputTex, this.positionBuffer, this.textureCoordBuffer, this.width, this.height, this.frameTextureIds[this.pingPongIndex], this.frameBufferIds[this.pingPongIndex]);
            }
            if (this.blendFilter.intensity != 0.0f && this.blendFilter.enabled) {
                this.pingPongIndex++;
                if (this.pingPongIndex >= 2) {
                    this.pingPongIndex = 0;
                }
                inputTex = this.blendFilter.draw(inputTex, this.positionBuffer, this.textureCoordBuffer, this.width, this.height, this.frameTextureIds[this.pingPongIndex], this.frameBufferIds[this.pingPongIndex]);
            }
            if (this.pixelBuffer == null) {
                // Four bytes per pixel. For example, 1080x1920 gives 2,073,600 pixels, or
                // 8,294,400 bytes.
                this.pixelBuffer = ByteBuffer.allocate((this.width * this.height) << 2);
            }
            this.pixelBuffer.rewind();
            // No pass ran, so the source texture is passed to previewDrawer with -1 framebuffer
            // ids, along with pixelBuffer.
            if (inputTex == this.inputTextureId) {
                this.previewDrawer.draw(inputTex, this.positionBuffer, this.textureCoordBuffer, this.width, this.height, -1, -1, this.pixelBuffer, null, null);
                return;
            }
            // The last pass wrote frameBufferIds[pingPongIndex], and the
            // read uses GL_RGBA with GL_UNSIGNED_BYTE.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBufferIds[this.pingPongIndex]);
            GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        /**
         * 设置混合位图
         *
         * @param blendBitmap 混合位图
         * @param vertexShaderSource 顶点着色器
         * @param fragmentShaderSource 片断着色器
         */
        public final void setInputs(Bitmap blendBitmap, String vertexShaderSource, String fragmentShaderSource) {
            // A null blend image disables the pass and leaves the earlier shader names and sizes
            // untouched.
            if (blendBitmap == null) {
                this.blendFilter.enabled = false;
                return;
            }
            GlHelper.uploadBitmapToTexture(this.blendTextureId, blendBitmap, false);
            this.blendFilter.setSourceName(vertexShaderSource);
            this.blendFilter.setTargetName(fragmentShaderSource);
            // The scale and the blend rectangle both span the full output, from (0,0) to
            // (width,height). The blend image's own size is passed separately.
            this.blendFilter.scaleX = this.width;
            this.blendFilter.scaleY = this.height;
            this.blendFilter.imageWidth = blendBitmap.getWidth();
            this.blendFilter.imageHeight = blendBitmap.getHeight();
            this.blendFilter.blendParams[0] = 0.0f;
            this.blendFilter.blendParams[1] = 0.0f;
            this.blendFilter.blendParams[2] = this.width;
            this.blendFilter.blendParams[3] = this.height;
            this.blendFilter.enabled = true;
        }

        /**
         * Decrypts with AES/ECB/PKCS5Padding through CryptoUtils using a fixed key. Any exception
         * yields null instead of throwing.
         */
        private static byte[] decryptBytes(byte[] bytes) {
            try {
                return CryptoUtils.doCipher("AES", "ECB", "PKCS5Padding", false, "AES_KEY_16_BYTES".getBytes(), null, bytes);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
