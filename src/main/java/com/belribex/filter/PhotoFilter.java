/*
 * Runs an OpenGL ES chain of optional image passes over one bitmap and returns the processed
 * pixels as a Bitmap. PhotoFilter sizes a GlRenderEngine from the source bitmap and forwards the
 * engine's surface callbacks to a FilterRenderer, which builds only the programs whose keys occur
 * in the filter-name string. Callers set pass strengths through applyAdjustments, the LUT and
 * scale-blend setters, or renderBitmapSync. renderBitmapSync queues all of these settings as one
 * engine event and blocks until onDrawFrame has read that frame back. Each pass reads the previous
 * pass's texture and writes into one of two alternating framebuffers, and most passes are skipped
 * while their strength sits at its neutral value.
 */
package com.belribex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;
import com.belribex.camera.ShaderProgram;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.filter2.ResourceIds.FilterIds;
import com.belribex.gl.GlHelper;
import com.belribex.gl.GlRenderEngine;
import com.belribex.gl.TextureVertexUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PhotoFilter {

    private static final String TAG = PhotoFilter.class.getSimpleName();

    public PhotoFilter(Context context, Bitmap sourceBitmap, String filterNames) {
        // engine is already set here: Java runs field initializers before the constructor body,
        // even though the field is declared further down.
        GlRenderEngine glEngine = engine;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Refuses to go on when the engine already holds a renderer; the render callback below is
        // installed once per instance.
        if (glEngine.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        glEngine.setSize(width, height);
        engine.initialize();
        engine.prepare();
        // The renderer is assigned before the callback that forwards to it is installed, so
        // callbacks fired after installation find the field set. A null filterNames becomes an
        // empty string, which leaves every optional pass unbuilt.
        renderer = new FilterRenderer(context, sourceBitmap, filterNames == null ? "" : filterNames);
        // Bridges the engine's surface lifecycle to FilterRenderer's GLSurfaceView.Renderer
        // methods. The GL10 and EGLConfig arguments are passed as null, and FilterRenderer never
        // reads them. onDispose is empty.
        engine.setRenderCallback(new GlRenderEngine.RenderCallback() {
            @Override
            public final void onSurfaceCreated() {
                renderer.onSurfaceCreated(null, null);
            }

            @Override
            public final void onSurfaceChanged(int width, int height) {
                renderer.onSurfaceChanged(null, width, height);
            }

            @Override
            public final void onDrawFrame() {
                renderer.onDrawFrame(null);
            }

            @Override
            public final void onDispose() {
            }
        });
        engine.attach();
    }

    public GlRenderEngine engine = new GlRenderEngine();
    /**
     * Assigned once in the constructor. applyAdjustments and the task classes write its
     * package-private pass fields directly between frames.
     */
    public FilterRenderer renderer;

    /**
     * Same as renderBitmapSync with readReq false. An existing outputBitmap is therefore reused
     * and overwritten rather than replaced, so a Bitmap returned by an earlier call has its pixels
     * changed by this one.
     */
    public final synchronized Bitmap renderBitmap(final ExtraData extra, final AdjustmentData adjustmentData) {
        return renderBitmapSync(extra, adjustmentData, false);
    }

    /**
     * Blocks the caller until one frame drawn with the given settings has been copied into
     * renderer.outputBitmap. Each call makes a fresh monitor and flag array and hands both to the
     * renderer inside the queued event; onDrawFrame then sets the flag and notifies. Being
     * synchronized on this keeps a single request in flight, because the renderer has only one
     * lock slot. readReq true makes that frame allocate a new Bitmap.
     */
    public final synchronized Bitmap renderBitmapSync(final ExtraData extra, final AdjustmentData adjustmentData,
                                                      final boolean readReq) {
        // A zero-length array used only as a private monitor for this one call.
        final byte[] lock = new byte[0];
        // An array rather than a local int, so the renderer can set element 0 to 1 while this
        // method keeps reading the same object; 0 means the frame is not done yet.
        final int[] doneFlags = new int[]{0};
        engine.queueEvent(new Runnable() {
            @Override
            public final void run() {
                // With extra, both images are uploaded and both strengths are set to extra.ratio.
                // Both passes are built together from the "filter" key, so either both exist or
                // neither does.
                if (extra != null) {
                    renderer.setLutImage(extra.payload);
                    renderer.setScaleBlendImage(extra.thumbnail, extra.sourceName, extra.targetName);
                    float ratio = extra.ratio;
                    if (renderer.lutFilter != null && renderer.scaleBlendFilter != null) {
                        renderer.lutFilter.intensity = ratio;
                        renderer.scaleBlendFilter.intensity = ratio;
                    }
                } else {
                    // Without extra, both images are cleared, which disables both passes. Their
                    // strengths also drop to 0, which on its own already keeps onDrawFrame from
                    // drawing them.
                    renderer.setLutImage(null);
                    renderer.setScaleBlendImage(null, null, null);
                    if (renderer.lutFilter != null && renderer.scaleBlendFilter != null) {
                        renderer.lutFilter.intensity = 0.0f;
                        renderer.scaleBlendFilter.intensity = 0.0f;
                    }
                }
                // Runs in the same event as the image changes, so the frame read back sees every
                // setting. A null adjustmentData leaves the earlier adjustments in place.
                applyAdjustments(adjustmentData);
                // These three fields arm the next onDrawFrame. A non-null lock makes it read the
                // frame back, set doneFlags[0] and notify, and then clear all three fields.
                renderer.readRequested = readReq;
                renderer.lock = lock;
                renderer.doneFlags = doneFlags;
            }
        });
        // The wait below ends only after a frame has consumed the lock placed by the queued event.
        engine.start();
        boolean interrupted = false;
        synchronized (lock) {
            // If the wait is interrupted, waiting continues until this frame is done, and the
            // interrupt status is restored afterwards.
            // Looping on the flag covers a notify that fires before this thread reaches
            // wait(), as well as spurious wakeups.
            while (doneFlags[0] == 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // Returns the renderer's shared outputBitmap. It is filled even when no pass ran, because
        // a pending lock always forces a read-back.
        return renderer.outputBitmap;
    }

    /**
     * 应用调节参数到渲染器
     */
    final void applyAdjustments(final AdjustmentData adjustmentData) {
        // A null argument changes nothing. Each pass that was built gets its strength from
        // floatValue, which maps an input of −100..100 onto that pass's min..max around its
        // neutral value; passes that were not built are skipped.
        if (adjustmentData == null) {
            return;
        }
        if (renderer.brightnessFilter != null) {
            // Example: brightnessIntensity 50 gives 0 + (0.25 − 0) × 50 / 100 = 0.125, and −100
            // gives 0 + (0 + 0.25) × −1 = −0.25.
            renderer.brightnessFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.brightnessIntensity, -0.25f, 0.25f, 0f);
        }
        if (renderer.contrastFilter != null) {
            // Contrast is neutral at 1.0. An input of 50 gives 1 + 0.45 × 0.5 = 1.225, −100 gives
            // 1 − 0.3 = 0.7, and 0 gives exactly 1.0. That last value equals defaultIntensity, so
            // the pass is skipped.
            renderer.contrastFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.contrastIntensity, 0.7f, 1.45f, 1.0f);
        }
        if (renderer.saturationFilter != null) {
            // Saturation example: −50 gives 1 + (1 − 0) × −0.5 = 0.5, and 100 gives 2.0.
            renderer.saturationFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.saturationIntensity, 0.0f, 2.0f, 1.0f);
        }
        if (renderer.sharpenFilter != null) {
            renderer.sharpenFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.sharpenIntensity, 0.0f, 1.0f, 0.0f);
        }
        if (renderer.shadowToneFilter != null) {
            renderer.shadowToneFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.shadowIntensity, -1.0f, 1.0f, 0.0f);
        }
        if (renderer.aberrationFilter != null) {
            renderer.aberrationFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.aberrationIntensity, -0.5f, 0.5f, 0f);
        }
        if (renderer.vignetteFilter != null) {
            renderer.vignetteFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.vignetteIntensity, -1.0f, 1.0f, 0.0f);
        }
        // Beauty goes through setBeautifyLevel's own mapping rather than floatValue.
        renderer.setBeautifyLevel(adjustmentData.beatifyIntensity);
        if (renderer.temperatureFilter != null) {
            renderer.temperatureFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.temperatureIntensity, -1.0f, 1.0f, 0.0f);
        }
        // Only the glow program's blur is set. The blur program has no strength of its own; both
        // run whenever the glow's blur differs from defaultBlur.
        if (renderer.dreamBlurFilter != null && renderer.dreamGlowFilter != null) {
            renderer.dreamGlowFilter.blur =
                    FilterRenderer.floatValue(adjustmentData.dreamIntensity, 0.0f, 1.0f, 0.0f);
        }
        if (renderer.glitchFilter != null) {
            renderer.glitchFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.jamIntensity, 0.0f, 1.0f, 0.0f);
        }
        if (renderer.lineJitterFilter != null) {
            renderer.lineJitterFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.electricityIntensity, 0.0f, 1.0f, 0.0f);
        }
        if (renderer.pinkyTemperatureFilter != null) {
            renderer.pinkyTemperatureFilter.intensity =
                    FilterRenderer.floatValue(adjustmentData.pinkyTemperatureIntensity, -1.0f, 1.0f, 0.0f);
        }
        // Star strength uses setStrength's mapping, while the fantasy amount is stored directly.
        // An input of 0 maps both to 0, which turns their passes off in onDrawFrame.
        renderer.setStrength(adjustmentData.blingIntensity);
        renderer.lightenAmount = FilterRenderer.floatValue(adjustmentData.fantasyIntensity, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Asks the engine's renderer to draw only when the engine's view is not a GLSurfaceView and a
     * renderer is set; otherwise the call does nothing.
     */
    public final void requestRender() {
        if (!(engine.view instanceof GLSurfaceView) && engine.renderer != null) {
            engine.renderer.requestRender();
        }
    }

    /**
     * Receives each drawn frame when no synchronous request is pending. The Bitmap is either the
     * source bitmap itself or the renderer's reused output bitmap.
     */
    public interface ResultListener {
        void onResult(Bitmap resultBitmap);
    }

    /**
     * Called at the end of onSurfaceCreated, once every requested program and texture exists.
     */
    public interface ReadyListener {
        void onReady();
    }

    /**
     * Holds the pass chain. onSurfaceCreated compiles the requested programs, onSurfaceChanged
     * sizes the framebuffers, and onDrawFrame runs the enabled passes and reads back the result.
     * Its package-private pass fields are set between frames by PhotoFilter and the task classes.
     */
    public static final class FilterRenderer implements GLSurfaceView.Renderer {
        public ResultListener resultListener;
        public ReadyListener readyListener;
        private Context context;
        private Bitmap sourceBitmap;
        /**
         * Reused from frame to frame; it is replaced only when it is null or a synchronous request
         * asks for a new one.
         */
        private Bitmap outputBitmap;
        /**
         * Substring keys such as "contrast" or "bling" select which passes onSurfaceCreated
         * builds.
         */
        private String filterNames;
        /**
         * Set in onSurfaceChanged. They size every full-resolution pass, the read-back buffer and
         * the scale-blend rectangle.
         */
        private int viewWidth;
        private int viewHeight;
        private FloatBuffer vertexBuffer;
        private FloatBuffer texCoordBuffer;
        /**
         * The unmodified input. The dream glow and the star detection read it directly, and
         * onDrawFrame compares textureId with it to tell whether any pass ran.
         */
        private int sourceTexture;

        /**
         * Only stores the inputs and builds the quad buffers; textures and programs are created
         * later, in onSurfaceCreated.
         */
        public FilterRenderer(Context context, Bitmap inputBitmap, String filterNames) {
            this.context = context;
            this.sourceBitmap = inputBitmap;
            this.filterNames = filterNames;
            // Vertex and texture coordinate buffers
            vertexBuffer = GlHelper.createFloatBuffer(TextureVertexUtil.POSITION_VERTICES);
            texCoordBuffer = GlHelper.createFloatBuffer(TextureVertexUtil.TEXTURE_NORMAL);
        }

        /**
         * Created in onSurfaceCreated and refilled by setLutImage each time new LUT bytes arrive.
         */
        private int lutTexture;

        /**
         * Does nothing when the LUT pass was not built. A null payload disables the pass but keeps
         * its texture. Otherwise the bytes are decoded, uploaded into the same texture id, and the
         * pass is enabled. The upload needs the GL context, so callers run this inside queued
         * events.
         */
        public final void setLutImage(byte[] payload) {
            if (lutFilter != null) {
                if (payload == null) {
                    lutFilter.enabled = false;
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(payload, 0, payload.length);
                    GlHelper.uploadBitmapToTexture(lutTexture, bitmap, false);
                    lutFilter.enabled = true;
                }
            }
        }

        /**
         * Created together with lutTexture and refilled by setScaleBlendImage.
         */
        private int scaleBlendTexture;

        /**
         * Besides uploading the image, it stores the names s and b on the pass and sizes it from
         * viewWidth and viewHeight. It therefore has to run after onSurfaceChanged; before that,
         * those values are still 0.
         */
        public final void setScaleBlendImage(byte[] payload, String s, String b) {
            if (scaleBlendFilter != null) {
                if (payload == null) {
                    scaleBlendFilter.enabled = false;
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(payload, 0, payload.length);
                    GlHelper.uploadBitmapToTexture(scaleBlendTexture, bitmap, false);
                    scaleBlendFilter.setSourceName(s);
                    scaleBlendFilter.setTargetName(b);
                    // Example: a 1080×1920 view with a 512×512 image gives scale 1080, 1920, image
                    // size 512, 512 and blendParams {0, 0, 1080, 1920}.
                    scaleBlendFilter.scaleX = viewWidth;
                    scaleBlendFilter.scaleY = viewHeight;
                    scaleBlendFilter.imageWidth = bitmap.getWidth();
                    scaleBlendFilter.imageHeight = bitmap.getHeight();
                    scaleBlendFilter.blendParams[0] = 0.0f;
                    scaleBlendFilter.blendParams[1] = 0.0f;
                    scaleBlendFilter.blendParams[2] = viewWidth;
                    scaleBlendFilter.blendParams[3] = viewHeight;
                    scaleBlendFilter.enabled = true;
                }
            }
        }

        /**
         * Maps an input of −100..100 onto minValue..maxValue, with defaultValue at 0 and a
         * separate slope on each side, so the neutral value need not be the midpoint. Out-of-range
         * inputs are clamped first. An input of exactly 0 returns defaultValue unchanged, which
         * lets passes compare their intensity with their default. Example with 0.7, 1.45, 1.0: 200
         * clamps to 100 and gives 1.45, and −40 gives 1.0 + 0.3 × −0.4 = 0.88.
         */
        static float floatValue(float value, float minValue, float maxValue, float defaultValue) {
            if (value == 0) {
                return defaultValue;
            } else if (value < -100) {
                value = -100f;
            } else if (value > 100) {
                value = 100f;
            }
            if (value >= 0) return defaultValue + (maxValue - defaultValue) * value / 100;
            else return defaultValue + (defaultValue - minValue) * value / 100;
        }

        private PassThroughFilter grayScaleFilter;//灰度滤镜
        private ShaderProgram pixelReader;
        private SensitivityFilter harrisFilter;
        BlurProgram dreamGlowFilter;
        ResolutionProgram dreamBlurFilter;
        /**
         * Up to 512 detected points stored as x,y pairs in 0..1, hence 1024 floats; filled in
         * onDrawFrame.
         */
        private float[] starPoints;
        /**
         * The star detection passes alternate between these two 512×512 targets using
         * blurPassIndex, so no pass writes the texture it reads.
         */
        private int[] quarterTextures;
        private int[] quarterFrameBuffers;
        ScaleBlendFilter scaleBlendFilter;
        /**
         * Index of the full-size framebuffer the latest pass wrote. It alternates between 0 and 1,
         * and the final read-back uses it to find the last output.
         */
        private int passIndex;
        private int[] smallTextures;
        private int[] smallFrameBuffers;
        IntensityProgram aberrationFilter;
        DualTextureFilter glitchFilter;
        private EdgeStrengthProgram xyDerivativeFilter;
        private StarFilter starFilter;
        private FloatBuffer starVertexBuffer;
        private StepOffsetProgram blurFilter;
        private BlendFilter lightenBlendFilter;
        private GaussianBlurFilter pyramidFilter;
        LutFilter lutFilter;
        /**
         * Alternates between the two 1024×1024 blur targets of the fantasy pass.
         */
        private int stripIndex;
        private int blurPassIndex;
        private int[] stripTextures;
        private int[] stripFrameBuffers;
        private int[] textures;
        private int[] frameBuffers;
        private ThresholdEdgeFilter nonMaximumFilter;
        FadeProgram lineJitterFilter;
        IntensityFilter pinkyTemperatureFilter;
        AdjustmentProgram shadowToneFilter;
        AdjustmentProgram brightnessFilter;
        AdjustmentProgram saturationFilter;
        AdjustmentProgram contrastFilter;
        private AdjustmentProgram beautifyFilter;
        AdjustmentProgram temperatureFilter;
        AdjustmentProgram vignetteFilter;
        SharpenProgram sharpenFilter;
        /**
         * 128×128 RGBA read-back of the corner map, allocated on first use.
         */
        private ByteBuffer pixelBuffer;
        /**
         * Threshold for the corner pass, set through setStrength; 0 turns the star path off.
         */
        private float strength;
        /**
         * View-size RGBA read-back buffer, allocated on the first read.
         */
        private ByteBuffer readBuffer;
        /**
         * Request state written by renderBitmapSync's queued event and cleared by onDrawFrame
         * after it notifies. A non-null lock marks a pending synchronous read-back.
         */
        boolean readRequested;
        Object lock;
        int[] doneFlags;
        /**
         * Strength of the fantasy lighten blend, in 0..1; 0 skips that pass.
         */
        float lightenAmount;

        /**
         * Compiles every program whose key occurs in filterNames and uploads the source texture
         * and the helper textures. Matching is by substring, and an empty string builds none of
         * the optional passes. Each shader resource is read raw and passed through decryptAes
         * before it becomes a String. Fields of passes that were not requested stay null, and
         * later uses check for null. readyListener fires only after all of this is done.
         */
        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.e(TAG, "onSurfaceCreated: " + filterNames);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

            // Initialize GL states
            //背景
            int defaultVertexInt = FilterIds.vertex;
            // Shared vertex shader for the single-shader passes. Passes with their own vertex
            // shader load a pair of resources instead.
            byte[] defaultVertexSource = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(defaultVertexInt)));
            String defaultVertex = new String(defaultVertexSource);
            // Upload texture from source bitmap
            sourceTexture = GlHelper.createTexture2D();
            GlHelper.uploadBitmapToTexture(sourceTexture, sourceBitmap, false);
            //主题相关的
            if (this.filterNames.contains("filter")) {
                // The LUT and scale-blend passes share the "filter" key and are always built
                // together. Each gets a texture that stays empty until setLutImage or
                // setScaleBlendImage fills it.
                int lut_vInt = FilterIds.lut_v;
                byte[] lut_vBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(lut_vInt)));
                String lut_vertor = new String(lut_vBytes);
                int lut_fInt = FilterIds.lut_f;
                byte[] lut_fBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(lut_fInt)));
                String lut_fragment = new String(lut_fBytes);
                lutFilter = new LutFilter(lut_vertor, lut_fragment);
                lutTexture = GlHelper.createTexture2D();
                lutFilter.lutTextureId = lutTexture;
                //scale_blend
                int scale_blend_vInt = FilterIds.scale_blend_v;
                byte[] scale_blend_vBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(scale_blend_vInt)));
                String scale_blend_vertex = new String(scale_blend_vBytes);
                int scale_blend_fInt = FilterIds.scale_blend_f;
                byte[] scale_blend_fBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(scale_blend_fInt)));
                String scale_blend_fragment = new String(scale_blend_fBytes);
                scaleBlendFilter = new ScaleBlendFilter(scale_blend_vertex, scale_blend_fragment);
                scaleBlendTexture = GlHelper.createTexture2D();
                scaleBlendFilter.textureId = scaleBlendTexture;
            }
            //对比度
            if (this.filterNames.contains("contrast")) {
                //对比度
                int contrastInt = FilterIds.contrast;
                byte[] contrastSource = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(contrastInt)));
                String contrast = new String(contrastSource);
                contrastFilter = new AdjustmentProgram(defaultVertex, contrast);
                // Contrast and saturation are neutral at 1.0. Their starting strength equals that
                // default, so the pass is skipped until applyAdjustments moves it.
                contrastFilter.defaultIntensity = 1.0f;
                contrastFilter.intensity = contrastFilter.defaultIntensity;
            }
            //亮度
            if (this.filterNames.contains("brightness")) {
                int brightnessInt = FilterIds.brightness;
                byte[] brightnessSource = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(brightnessInt)));
                String brightness = new String(brightnessSource);
                brightnessFilter = new AdjustmentProgram(defaultVertex, brightness);
            }
            //饱和度
            if (this.filterNames.contains("saturation")) {
                int saturationInt = FilterIds.saturation;
                byte[] saturationSource = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(saturationInt)));
                String saturation = new String(saturationSource);
                saturationFilter = new AdjustmentProgram(defaultVertex, saturation);
                saturationFilter.defaultIntensity = 1.0f;
                saturationFilter.intensity = saturationFilter.defaultIntensity;
            }
            //锐化
            if (this.filterNames.contains("sharpen")) {
                int sharpen_vInt = FilterIds.sharpenv;
                byte[] sharpen_vBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(sharpen_vInt)));
                String sharpen_v = new String(sharpen_vBytes);
                int sharpen_fInt = FilterIds.sharpenf;
                byte[] sharpen_fBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(sharpen_fInt)));
                String sharpen_f = new String(sharpen_fBytes);
                sharpenFilter = new SharpenProgram(sharpen_v, sharpen_f);
            }
            //shadow_tone
            if (this.filterNames.contains("shadow")) {
                int shadow_tone_vInt = FilterIds.shadow_tone_v;
                byte[] shadow_tone_vBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(shadow_tone_vInt)));
                String shadow_tone_v = new String(shadow_tone_vBytes);
                int shadow_tone_fInt = FilterIds.shadow_tone_f;
                byte[] shadow_tone_fBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(shadow_tone_fInt)));
                String shadow_tone_f = new String(shadow_tone_fBytes);
                shadowToneFilter = new AdjustmentProgram(shadow_tone_v, shadow_tone_f);
            }

            //美颜
            if (this.filterNames.contains("beauty")) {
                int beautifyInt = FilterIds.beautify;
                byte[] beautifySource = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(beautifyInt)));
                String beautify = new String(beautifySource);
                this.beautifyFilter = new AdjustmentProgram(defaultVertex, beautify);
            }

            //色差
            if (this.filterNames.contains("aberration")) {
                int aberrationInt = FilterIds.aberration;
                byte[] aberrationBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(aberrationInt)));
                String aberration = new String(aberrationBytes);
                aberrationFilter = new IntensityProgram(defaultVertex, aberration);
            }

            //vignette
            if (this.filterNames.contains("vignette")) {
                int vignetteInt = FilterIds.vignette;
                byte[] vignetteBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(vignetteInt)));
                String vignette = new String(vignetteBytes);
                vignetteFilter = new AdjustmentProgram(defaultVertex, vignette);
            }
            //temperature
            if (this.filterNames.contains("temperature")) {
                // Also built when only "pinky_temperature" is requested, because that name
                // contains this key.
                int temperatureInt = FilterIds.temperature;
                byte[] temperatureBytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(temperatureInt)));
                String temperature = new String(temperatureBytes);
                temperatureFilter = new AdjustmentProgram(defaultVertex, temperature);
            }
            //梦幻相关的
            if (this.filterNames.contains("dream")) {
                // Dream uses two programs: a blur and a glow that is also given the original
                // image.
                int blur1Int = FilterIds.blur1;
                byte[] blur1Bytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(blur1Int)));
                String blur1 = new String(blur1Bytes);
                dreamBlurFilter = new ResolutionProgram(defaultVertex, blur1);
                int blur2Int = FilterIds.blur2;
                byte[] blur2Bytes = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(blur2Int)));
                String blur2 = new String(blur2Bytes);
                dreamGlowFilter = new BlurProgram(defaultVertex, blur2);
            }

            //glitch
            if (this.filterNames.contains("jam")) {
                // The glitch pass works with a fixed picture from resources, uploaded once into
                // its second texture.
                int grid_glitch_vInt = FilterIds.grid_glitch_v;
                byte[] grid_glitch_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(grid_glitch_vInt)));
                String grid_glitch_v = new String(grid_glitch_vByte);
                int grid_glitch_fInt = FilterIds.grid_glitch_f;
                byte[] grid_glitch_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(grid_glitch_fInt)));
                String grid_glitch_f = new String(grid_glitch_fByte);
                glitchFilter = new DualTextureFilter(grid_glitch_v, grid_glitch_f);
                int secondTexture = GlHelper.createTexture2D();
                int glitch_pictureInt = FilterIds.glitch_picture;
                byte[] glitch_pictureByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(glitch_pictureInt)));
                Bitmap image = BitmapFactory.decodeByteArray(glitch_pictureByte, 0, glitch_pictureByte.length);
                GlHelper.uploadBitmapToTexture(secondTexture, image, true);
                glitchFilter.secondTexture = secondTexture;
            }

            //electricity
            if (this.filterNames.contains("electricity")) {
                int line_jitter_vInt = FilterIds.line_jitter_v;
                byte[] line_jitter_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(line_jitter_vInt)));
                String line_jitter_v = new String(line_jitter_vByte);
                int line_jitter_fInt = FilterIds.line_jitter_f;
                byte[] line_jitter_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(line_jitter_fInt)));
                String line_jitter_f = new String(line_jitter_fByte);
                lineJitterFilter = new FadeProgram(line_jitter_v, line_jitter_f);
            }

            //pinky_temperature
            if (this.filterNames.contains("pinky_temperature")) {
                int pinky_temperature_vInt = FilterIds.pinky_temperature_v;
                byte[] pinky_temperature_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(pinky_temperature_vInt)));
                String pinky_temperature_v = new String(pinky_temperature_vByte);
                int pinky_temperature_fInt = FilterIds.pinky_temperature_f;
                byte[] pinky_temperature_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(pinky_temperature_fInt)));
                String pinky_temperature_f = new String(pinky_temperature_fByte);
                pinkyTemperatureFilter = new IntensityFilter(pinky_temperature_v, pinky_temperature_f);
            }

            //角星滤镜
            if (this.filterNames.contains("bling")) {
                // The star path needs six programs — grayScaleFilter, xyDerivativeFilter,
                // blurFilter, harrisFilter, nonMaximumFilter and starFilter — plus a star image
                // texture. onDrawFrame runs it only when all six exist.
                int gray_scale_vInt = FilterIds.gray_scale_v;
                byte[] gray_scale_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(gray_scale_vInt)));
                String gray_scale_v = new String(gray_scale_vByte);
                int gray_scale_fInt = FilterIds.gray_scale_f;
                byte[] gray_scale_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(gray_scale_fInt)));
                String gray_scale_f = new String(gray_scale_fByte);
                grayScaleFilter = new PassThroughFilter(gray_scale_v, gray_scale_f);
                //
                int xy_derivative_vInt = FilterIds.xy_derivative_v;
                byte[] xy_derivative_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(xy_derivative_vInt)));
                String xy_derivative_v = new String(xy_derivative_vByte);
                int xy_derivative_fInt = FilterIds.xy_derivative_f;
                byte[] xy_derivative_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(xy_derivative_fInt)));
                String xy_derivative_f = new String(xy_derivative_fByte);
                xyDerivativeFilter = new EdgeStrengthProgram(xy_derivative_v, xy_derivative_f);
                //
                int blur_vInt = FilterIds.blur_v;
                byte[] blur_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(blur_vInt)));
                String blur_v = new String(blur_vByte);
                int blur_fInt = FilterIds.blur_f;
                byte[] blur_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(blur_fInt)));
                String blur_f = new String(blur_fByte);
                blurFilter = new StepOffsetProgram(blur_v, blur_f);
                //
                int harris_vInt = FilterIds.harris_v;
                byte[] harris_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(harris_vInt)));
                String harris_v = new String(harris_vByte);
                int harris_fInt = FilterIds.harris_f;
                byte[] harris_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(harris_fInt)));
                String harris_f = new String(harris_fByte);
                harrisFilter = new SensitivityFilter(harris_v, harris_f);
                //
                int non_maximum_vInt = FilterIds.non_maximum_v;
                byte[] non_maximum_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(non_maximum_vInt)));
                String non_maximum_v = new String(non_maximum_vByte);
                int non_maximum_fInt = FilterIds.non_maximum_f;
                byte[] non_maximum_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(non_maximum_fInt)));
                String non_maximum_f = new String(non_maximum_fByte);
                nonMaximumFilter = new ThresholdEdgeFilter(non_maximum_v, non_maximum_f);
                //star
                int star_vInt = FilterIds.star_v;
                byte[] star_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(star_vInt)));
                String star_v = new String(star_vByte);
                int star_fInt = FilterIds.star_f;
                byte[] star_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(star_fInt)));
                String star_f = new String(star_fByte);
                starFilter = new StarFilter(star_v, star_f);
                int starTexture = GlHelper.createTexture2D();
                int quality = FilterIds.star;
                byte[] image_bling_star = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(quality)));
                Bitmap image = BitmapFactory.decodeByteArray(image_bling_star, 0, image_bling_star.length);
                GlHelper.uploadBitmapToTexture(starTexture, image, true);
                starFilter.sparkTextureId = starTexture;
            }

            //fantasy
            if (this.filterNames.contains("fantasy")) {
                // A lighten blend plus a GaussianBlurFilter that is built without resource
                // shaders; onDrawFrame makes the blurred copy at 1024×1024.
                int lighten_blend_vInt = FilterIds.lighten_blend_v;
                byte[] lighten_blend_vByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(lighten_blend_vInt)));
                String lighten_blend_v = new String(lighten_blend_vByte);
                int lighten_blend_fInt = FilterIds.lighten_blend_f;
                byte[] lighten_blend_fByte = decryptAes(GlHelper.readAllBytes(context.getResources().openRawResource(lighten_blend_fInt)));
                String lighten_blend_f = new String(lighten_blend_fByte);
                lightenBlendFilter = new BlendFilter(lighten_blend_v, lighten_blend_f);
                pyramidFilter = new GaussianBlurFilter();
            }
            // Always built. It copies textures and reads pixels back, and the result path uses it
            // even when no pass was requested.
            pixelReader = new ShaderProgram(true);

            // Called last, so a listener can rely on every requested program being ready.
            if (readyListener != null) {
                readyListener.onReady();
            }
        }

        /**
         * Recreates the framebuffers on each size change and pushes the size into the passes that
         * need it. onDrawFrame indexes the texture and framebuffer arrays made here, so it depends
         * on this method having run.
         */
        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            this.viewWidth = width;
            this.viewHeight = height;
            // Initialize framebuffers
            textures = new int[2];
            frameBuffers = new int[2];
            GlHelper.createFramebuffers(textures, frameBuffers, viewWidth, viewHeight);
            if (sharpenFilter != null) {
                sharpenFilter.viewWidth = width;
                sharpenFilter.viewHeight = height;
            }
            if (aberrationFilter != null) {
                aberrationFilter.resolution[0] = width;
                aberrationFilter.resolution[1] = height;
            }
            if (dreamBlurFilter != null && dreamGlowFilter != null) {
                float resolutionWidth = width;
                float resolutionHeight = height;
                dreamBlurFilter.resolution[0] = resolutionWidth;
                dreamBlurFilter.resolution[1] = resolutionHeight;
                dreamGlowFilter.resolution[0] = resolutionWidth;
                dreamGlowFilter.resolution[1] = resolutionHeight;
            }

            if (starFilter != null) {
                // Star size scales with width relative to 512: a width of 1080 gives 1080 / 512 ×
                // 100 ≈ 210.9.
                starFilter.scale = width / 512f * 100;
                // 128x128 buffer for reading back the detected points
                smallTextures = new int[1];
                smallFrameBuffers = new int[1];
                GlHelper.createFramebuffers(smallTextures, smallFrameBuffers, 128, 128);
                // 512x512 buffers for the corner detection passes
                quarterTextures = new int[2];
                quarterFrameBuffers = new int[2];
                GlHelper.createFramebuffers(quarterTextures, quarterFrameBuffers, 512, 512);
            }
            if (pyramidFilter != null) {
                stripTextures = new int[2];
                stripFrameBuffers = new int[2];
                // Fixed 1024×1024 targets for the fantasy blur, whatever the view size.
                GlHelper.createFramebuffers(stripTextures, stripFrameBuffers, 1024, 1024);
            }
        }

        /**
         * Runs the enabled passes in a fixed order, each taking the previous output: beauty,
         * temperature, pinky temperature, dream, brightness, contrast, saturation, fantasy,
         * shadow, sharpen, LUT, scale blend, aberration, glitch, electricity, star, vignette. Each
         * pass ends by writing textures[passIndex] after flipping passIndex, so the last output
         * always sits in frameBuffers[passIndex]. textureId stays sourceTexture when nothing runs.
         * It then reads the frame back if a listener or a synchronous request wants it.
         */
        @Override
        public final void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            int textureId = sourceTexture;
            //美颜
            if (beautifyFilter != null && beautifyFilter.intensity != beautifyFilter.defaultIntensity) {
                // Toggle: 0 becomes 1 and 1 becomes 0, so this pass writes the buffer the previous
                // pass did not. The same two lines are repeated before every pass below.
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = beautifyFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //色温
            if (temperatureFilter != null && temperatureFilter.intensity != temperatureFilter.defaultIntensity) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = temperatureFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //pinky_temperature
            if (pinkyTemperatureFilter != null && pinkyTemperatureFilter.intensity != 0) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = pinkyTemperatureFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //梦幻, 先高斯模糊一次，然后Glow
            if (dreamBlurFilter != null && dreamGlowFilter != null
                    && dreamGlowFilter.blur != dreamGlowFilter.defaultBlur) {
                // Two flips. The blur writes one buffer and the glow writes the other, reading the
                // blur output.
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                int blurOut = dreamBlurFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                // The glow's original-image input is the untouched source, not the chain so far,
                // so earlier passes such as beauty or temperature do not reach that input.
                dreamGlowFilter.originTexture = sourceTexture;
                textureId = dreamGlowFilter.draw(blurOut, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //亮度
            if (brightnessFilter != null && brightnessFilter.intensity != brightnessFilter.defaultIntensity) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = brightnessFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //对比度
            if (contrastFilter != null && contrastFilter.intensity != contrastFilter.defaultIntensity) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = contrastFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //饱和度
            if (saturationFilter != null && saturationFilter.intensity != saturationFilter.defaultIntensity) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = saturationFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //fantasy
            if (lightenAmount != 0 && pyramidFilter != null && lightenBlendFilter != null) {
                // Blurs the current image in two 1024×1024 passes, first with texel size (1024, 0)
                // and then (0, 1024). These use the separate strip buffers, so only the final
                // lighten blend flips passIndex and writes a full-size buffer.
                int stripSize = 1024;
                stripIndex++;
                if (stripIndex >= 2) stripIndex = 0;
                pyramidFilter.setTexelSize(stripSize, 0);
                int tempTexture = pyramidFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        stripTextures[stripIndex], stripFrameBuffers[stripIndex]);

                stripIndex++;
                if (stripIndex >= 2) stripIndex = 0;
                pyramidFilter.setTexelSize(0, stripSize);
                tempTexture = pyramidFilter.draw(tempTexture, vertexBuffer, texCoordBuffer,
                        stripTextures[stripIndex], stripFrameBuffers[stripIndex]);

                passIndex++;
                if (passIndex >= 2) passIndex = 0;

                // The blurred copy goes in as blendTexture, with lightenAmount as the blend's
                // intensity.
                lightenBlendFilter.intensity = lightenAmount;
                lightenBlendFilter.blendTexture = tempTexture;
                textureId = lightenBlendFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //shadow_tone
            if (shadowToneFilter != null && shadowToneFilter.intensity != 0) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = shadowToneFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //锐化
            if (sharpenFilter != null && sharpenFilter.intensity != sharpenFilter.defaultIntensity) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = sharpenFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //lut_filter
            if (lutFilter != null && lutFilter.intensity != 0 && lutFilter.enabled) {
                // Needs both a nonzero strength and an uploaded LUT. Setting a strength alone does
                // not enable the pass.
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = lutFilter.draw(textureId, vertexBuffer, texCoordBuffer, viewWidth, viewHeight,
                        textures[passIndex], frameBuffers[passIndex]);
            }

            //scale_blend
            if (scaleBlendFilter != null && scaleBlendFilter.intensity != 0 && scaleBlendFilter.enabled) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = scaleBlendFilter.draw(textureId, vertexBuffer, texCoordBuffer, viewWidth, viewHeight,
                        textures[passIndex], frameBuffers[passIndex]);
            }

            //色差
            if (aberrationFilter != null && aberrationFilter.intensity != aberrationFilter.defaultIntensity) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = aberrationFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }

            //grid_glitch
            if (glitchFilter != null && glitchFilter.intensity != 0) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = glitchFilter.draw(textureId, vertexBuffer, texCoordBuffer, viewWidth, viewHeight,
                        textures[passIndex], frameBuffers[passIndex]);
            }

            //electricity
            if (lineJitterFilter != null && lineJitterFilter.intensity != 0) {
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = lineJitterFilter.draw(textureId, vertexBuffer, texCoordBuffer, viewWidth, viewHeight,
                        textures[passIndex], frameBuffers[passIndex]);
            }

            //角星滤镜
            if (strength != 0) {
                // Runs only when setStrength gave a nonzero threshold and all six programs exist.
                // Detection starts from sourceTexture, so points come from the original image
                // rather than the adjusted one, at 512×512.
                if (grayScaleFilter != null && xyDerivativeFilter != null && blurFilter != null
                        && harrisFilter != null && nonMaximumFilter != null && starFilter != null) {
                    blurPassIndex++;
                    if (blurPassIndex >= 2) blurPassIndex = 0;
                    int yuv = grayScaleFilter.draw(sourceTexture, vertexBuffer, texCoordBuffer,
                            quarterTextures[blurPassIndex], quarterFrameBuffers[blurPassIndex]);
                    blurPassIndex++;
                    if (blurPassIndex >= 2) blurPassIndex = 0;
                    // Texel step of the 512×512 detection buffers.
                    xyDerivativeFilter.texelWidth = 1.0f / 512;
                    xyDerivativeFilter.texelHeight = 1.0f / 512;
                    int xy = xyDerivativeFilter.draw(yuv, vertexBuffer, texCoordBuffer,
                            quarterTextures[blurPassIndex], quarterFrameBuffers[blurPassIndex]);
                    blurPassIndex++;
                    if (blurPassIndex >= 2) blurPassIndex = 0;
                    blurFilter.setTexelSize(512, 0);
                    int blurX = blurFilter.draw(xy, vertexBuffer, texCoordBuffer,
                            quarterTextures[blurPassIndex], quarterFrameBuffers[blurPassIndex]);
                    blurPassIndex++;
                    if (blurPassIndex >= 2) blurPassIndex = 0;
                    blurFilter.setTexelSize(0, 512);
                    int blurY = blurFilter.draw(blurX, vertexBuffer, texCoordBuffer,
                            quarterTextures[blurPassIndex], quarterFrameBuffers[blurPassIndex]);
                    blurPassIndex++;
                    if (blurPassIndex >= 2) blurPassIndex = 0;
                    harrisFilter.sensitivity = 3.0f;
                    int harris = harrisFilter.draw(blurY, vertexBuffer, texCoordBuffer,
                            quarterTextures[blurPassIndex], quarterFrameBuffers[blurPassIndex]);
                    blurPassIndex++;
                    if (blurPassIndex >= 2) blurPassIndex = 0;
                    nonMaximumFilter.texelWidth = 1.0f / 512;
                    nonMaximumFilter.texelHeight = 1.0f / 512;
                    // A higher setStrength input gives a lower threshold: 100 gives 0.04 and 50
                    // gives 0.27.
                    nonMaximumFilter.threshold = strength;
                    int nonMaximum = nonMaximumFilter.draw(harris, vertexBuffer, texCoordBuffer,
                            quarterTextures[blurPassIndex], quarterFrameBuffers[blurPassIndex]);
                    if (pixelBuffer == null) {
                        pixelBuffer = ByteBuffer.allocate(128 * 128 * 4);
                    }
                    ((Buffer) pixelBuffer).rewind();
                    // The rewind above makes each read start at the beginning. This copies the
                    // corner map down to 128×128 and reads it into pixelBuffer at 4 bytes per
                    // pixel, 512 bytes per row.
                    pixelReader.draw(nonMaximum, vertexBuffer, texCoordBuffer, 128, 128,
                            smallTextures[0], smallFrameBuffers[0], pixelBuffer, null, null);

                    byte[] pixels = pixelBuffer.array();
                    if (starPoints == null) {
                        starPoints = new float[1024];
                    }
                    // Each pixel with a nonzero first byte becomes one point. Since rows are 128 ×
                    // 4 = 512 bytes, i / 512 is the row and (i % 512) / 4 the column; both are
                    // divided by 128 to give 0..1. Example: i = 1028 gives row 2, column 1, so the
                    // point is (1/128, 2/128). Scanning stops at 512 points, which fill all 1024
                    // floats.
                    int pointCount = 0;
                    for (int i = 0, index = 0; i < pixels.length; i += 4) {
                        if ((pixels[i] & 0xFF) <= 0) {
                            continue;
                        }
                        int x = i % 512;
                        int y = i / 512;
                        x = x / 4;
                        starPoints[index++] = x / 128.0f;
                        starPoints[index++] = y / 128.0f;
                        pointCount++;
                        if (pointCount >= 512) {
                            break;
                        }
                    }
                    // Copies the current image into the next full-size buffer so the stars can be
                    // added on top of it there.
                    passIndex++;
                    if (passIndex >= 2) passIndex = 0;
                    pixelReader.draw(textureId, vertexBuffer, texCoordBuffer, viewWidth, viewHeight,
                            textures[passIndex], frameBuffers[passIndex], null, null, null);
                    // Additive blending: each star fragment adds its colour scaled by its alpha to
                    // what is already in the buffer. It is disabled again right after the star
                    // draw, so later passes overwrite instead of adding.
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

                    // The vertex buffer is created once from starPoints and afterwards rewound and
                    // refilled with all 1024 floats. Entries past pointCount may still hold points
                    // from earlier frames.
                    starFilter.pointCount = pointCount;
                    if (starVertexBuffer == null) {
                        starVertexBuffer = GlHelper.createFloatBuffer(starPoints);
                    } else {
                        ((Buffer) starVertexBuffer).rewind();
                        starVertexBuffer.put(starPoints);
                    }
                    // Draws into textures[passIndex], which holds the copy just made, while
                    // textureId still names the previous output.
                    textureId = starFilter.draw(textureId, starVertexBuffer, texCoordBuffer, viewWidth, viewHeight,
                            textures[passIndex], frameBuffers[passIndex]);
                    GLES20.glDisable(GLES20.GL_BLEND);
                }
            }
            //vignette
            if (vignetteFilter != null && vignetteFilter.intensity != vignetteFilter.defaultIntensity) {
                // Vignette runs last, after the star overlay.
                passIndex++;
                if (passIndex >= 2) passIndex = 0;
                textureId = vignetteFilter.draw(textureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, textures[passIndex], frameBuffers[passIndex]);
            }
            // The frame is read back only when a listener or a synchronous request is waiting.
            if (resultListener != null || lock != null) {
                // Get results
                if (readBuffer == null) {
                    // Sized from the view at its first use.
                    readBuffer = ByteBuffer.allocate(viewWidth * viewHeight * 4);
                }
                ((Buffer) readBuffer).rewind();
                // When no pass ran, the last output is the source texture itself, so it is drawn
                // through pixelReader straight into readBuffer. Otherwise the framebuffer the last
                // pass wrote, frameBuffers[passIndex], is read directly.
                if (sourceTexture == textureId) {
                    pixelReader.draw(textureId, vertexBuffer, texCoordBuffer,
                            viewWidth, viewHeight, -1, -1, readBuffer, null, null);
                } else {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[passIndex]);
                    GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA,
                            GLES20.GL_UNSIGNED_BYTE, readBuffer);
                    // Restores the default framebuffer binding after the read.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }

                // readRequested forces a new Bitmap, so a caller holding the previous result does
                // not see it overwritten.
                if (outputBitmap == null || readRequested) {
                    outputBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                }
                outputBitmap.copyPixelsFromBuffer(readBuffer);
            }
            // The listener receives frames only while no synchronous request has claimed the
            // frame. When no pass ran, it gets sourceBitmap itself rather than a copy.
            if (lock == null && resultListener != null) {
                resultListener.onResult(textureId == sourceTexture ? sourceBitmap : outputBitmap);
            }
            // The flag is set and notify called under the monitor renderBitmapSync waits on.
            // Clearing the fields afterwards makes the request one-shot: later frames neither
            // notify again nor force a new Bitmap.
            if (lock != null) {
                synchronized (lock) {
                    doneFlags[0] = 1;
                    lock.notify();
                }
                lock = null;
                doneFlags = null;
                readRequested = false;
            }
        }

        /**
         * 调节美颜
         *
         * @param intensity
         */
        public final void setBeautifyLevel(float intensity) {
            // Divides the input by 100 and inverts it. 0 stays 0, 100 becomes 0.01 rather than 0,
            // and any other value x becomes 1 − x/100, so 30 gives 0.7. Whether the pass then runs
            // depends on this value differing from beautifyFilter.defaultIntensity.
            if (beautifyFilter != null) {
                intensity = intensity / 100;
                if (intensity == 0) {
                    intensity = 0F;
                } else if (intensity == 1) {
                    intensity = 0.01f;
                } else {
                    intensity = 1.0F - intensity;
                }
                beautifyFilter.intensity = intensity;
            }
        }

        /**
         * 调节亮点，参数范围0------100
         *
         * @param intensity
         */
        public final void setStrength(float intensity) {
            // 0 stores 0, which skips the star path. Any other input maps linearly from just under
            // 0.5 down to 0.04: 1 gives 0.99 × 0.46 + 0.04 ≈ 0.495, and 100 gives 0.04.
            if (intensity == 0) {
                strength = intensity;
            } else {
                strength = (100 - intensity) / 100 * 0.46f + 0.04f;
            }
        }

        /**
         * Decrypts a shader or image resource with AES in ECB mode with PKCS5 padding. If the
         * cipher call throws, the exception is dropped and null is returned, and the callers' new
         * String(...) or decodeByteArray then fail on that null.
         */
        private static byte[] decryptAes(byte[] source) {
            byte[] bytes = null;
            try {
                bytes = CryptoUtils.doCipher("AES", "ECB", "PKCS5Padding", false,
                        "AES_KEY_16_BYTES".getBytes(), null, source);
            } catch (Exception ignore) {
            }
            return bytes;
        }
    }
}
