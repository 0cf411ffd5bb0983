/*
 * Builds and runs an OpenGL ES chain of image effects over a camera texture as a render callback.
 * onSurfaceCreated decrypts the shader sources and builds only the programs whose keyword appears
 * in the filter type string. onSurfaceChanged sizes two full-view ping-pong targets, plus the 512
 * and 128 targets used by the sparkle pass. Each onDrawFrame starts from currentTexture and runs
 * every active pass in a fixed order. Each pass reads the previous output and writes the other of
 * two targets, and the last texture is left in resultTexture. Settings reach the next frame
 * through applyParams, the two load methods and an event queued on the GL view.
 */
package com.belribex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belribex.adjust.AdjustmentData;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.filter.AdjustmentProgram;
import com.belribex.filter.BlurProgram;
import com.belribex.filter.EdgeStrengthProgram;
import com.belribex.filter.IntensityProgram;
import com.belribex.filter.LutFilter;
import com.belribex.filter.PassThroughFilter;
import com.belribex.filter.ResolutionProgram;
import com.belribex.filter.ScaleBlendFilter;
import com.belribex.filter.SensitivityFilter;
import com.belribex.filter.StarFilter;
import com.belribex.filter.StepOffsetProgram;
import com.belribex.filter.ThresholdEdgeFilter;
import com.belribex.filter2.R;
import com.belribex.gl.GlHelper;
import com.belribex.gl.GlRenderEngine;
import com.belribex.gl.TextureVertexUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class CameraFilter implements GlRenderEngine.RenderCallback {
    private static final String TAG = "CameraFilter";
    /**
     * Package-visible because the task classes in this package set its intensity directly; null
     * unless the filter type contains "filter".
     */
    ScaleBlendFilter scaleBlendFilter;
    LutFilter lutFilter;
    /**
     * Keyword string tested with contains, so one value such as "filter beauty bling" turns on
     * several effects; it is never null after construction.
     */
    private final String filterType;
    /**
     * Plain copy program, created for every filter type. The sparkle pass uses it twice: once to
     * read a texture back into pixelBuffer, and once to copy the current image under the star
     * sprites.
     */
    private ShaderProgram showFilter;
    /**
     * GL texture that receives the decoded LUT image; it is created again on each
     * onSurfaceCreated.
     */
    private int lutTextureId;
    private int scaleBlendTextureId;
    private AdjustmentProgram beautyFilter;
    private IntensityProgram aberrationFilter;
    private AdjustmentProgram vignetteFilter;
    private ResolutionProgram blurFilter1;
    private BlurProgram blurFilter2;
    private PassThroughFilter grayscaleFilter;
    private EdgeStrengthProgram derivativeFilter;
    private StepOffsetProgram stepOffsetFilter;
    private SensitivityFilter harrisCornerFilter;
    private ThresholdEdgeFilter nonMaximumFilter;
    private StarFilter starFilter;
    /**
     * Ping-pong index over the two 512x512 targets, kept apart from bufferIndex so the corner
     * chain never touches the full-view targets.
     */
    private int passIndex;
    private FloatBuffer vertexBuffer;
    private Context appContext;
    private FloatBuffer texCoordBuffer;
    private int[] framebuffers512;
    private int[] textures512;
    private int[] framebuffers128;
    private int[] textures128;
    /**
     * Interleaved x,y pairs in 0..1 space; 1024 floats hold the 512-point cap, and the array is
     * reused every frame.
     */
    private float[] sparkPoints;
    private int viewWidth;
    private int viewHeight;
    /**
     * 65536 bytes = 128 * 128 pixels * 4 RGBA bytes, the size of the read-back corner mask.
     */
    private ByteBuffer pixelBuffer;
    /**
     * Alternates between 0 and 1 to choose which of the two view targets the next pass writes, so
     * a pass never writes the texture it samples.
     */
    private int bufferIndex;
    private FloatBuffer sparkVertexBuffer;
    private int[] viewFramebuffers;
    private int[] viewTextures;
    GLSurfaceView glView;
    /**
     * Corner threshold from setBlendStrength; 0 skips the whole sparkle pass.
     */
    private float blendStrength;
    /**
     * Input texture for the frame, set by the caller before onDrawFrame; the second blur pass and
     * the corner detection also read it directly.
     */
    int currentTexture;
    /**
     * Output of the last onDrawFrame; it equals currentTexture when no pass ran.
     */
    int resultTexture;

    public CameraFilter(GLSurfaceView glView, String filterType) {
        this.appContext = glView.getContext();
        this.glView = glView;
        this.vertexBuffer = GlHelper.createFloatBuffer(TextureVertexUtil.POSITION_VERTICES);
        this.texCoordBuffer = GlHelper.createFloatBuffer(TextureVertexUtil.TEXTURE_NORMAL);
        // A null type becomes "", so every contains test in onSurfaceCreated fails and only
        // showFilter is built.
        this.filterType = filterType == null ? "" : filterType;
    }

    /**
     * Expects blendRects and textureSize to hold at least two values and scaleBlendData at least
     * four (x, y, width, height); any null array returns before anything is queued or redrawn.
     */
    public final void updateScaleBlendParams(final int[] blendRects, final int[] textureSize, final int[] scaleBlendData) {
        if (blendRects == null || textureSize == null || scaleBlendData == null) {
            return;
        }
        // queueEvent runs the field writes on the GL thread, so they cannot interleave with a draw
        // that reads the same fields.
        this.glView.queueEvent(new Runnable() {
            @Override
            public final void run() {
                if (CameraFilter.this.scaleBlendFilter == null) {
                    return;
                }
                // Values are kept only while a scale-blend image is loaded (loadScaleBlendBitmap
                // sets enabled); otherwise they are dropped.
                if (CameraFilter.this.scaleBlendFilter.enabled) {
                    CameraFilter.this.scaleBlendFilter.scaleX = blendRects[0];
                    CameraFilter.this.scaleBlendFilter.scaleY = blendRects[1];
                    CameraFilter.this.scaleBlendFilter.imageWidth = textureSize[0];
                    CameraFilter.this.scaleBlendFilter.imageHeight = textureSize[1];
                    ScaleBlendFilter scaleBlendFilter = CameraFilter.this.scaleBlendFilter;
                    float blendX = scaleBlendData[0];
                    float blendY = scaleBlendData[1];
                    float blendWidth = scaleBlendData[2];
                    float blendHeight = scaleBlendData[3];
                    scaleBlendFilter.blendParams[0] = blendX;
                    scaleBlendFilter.blendParams[1] = blendY;
                    scaleBlendFilter.blendParams[2] = blendWidth;
                    scaleBlendFilter.blendParams[3] = blendHeight;
                    CameraFilter.this.scaleBlendFilter.enabled = true;
                }
            }

        });
        // Asks for a new frame so the queued values show at once.
        this.glView.requestRender();
    }

    /**
     * Uploads into a GL texture, so it needs the render thread's context to be current; it does
     * nothing when the filter type had no "filter" keyword.
     */
    final void loadLutBitmap(byte[] filterData) {
        if (this.lutFilter != null) {
            // Null data turns the LUT pass off without freeing its texture; onDrawFrame then skips
            // it.
            if (filterData == null) {
                this.lutFilter.enabled = false;
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(filterData, 0, filterData.length);
                GlHelper.uploadBitmapToTexture(this.lutTextureId, bitmap, false);
                this.lutFilter.enabled = true;
            }
        }
    }

    /**
     * Null image data disables the scale-blend pass; otherwise the image goes into
     * scaleBlendTextureId along with the two names.
     */
    final void loadScaleBlendBitmap(final byte[] scaleBlendData, final String zipPath, final String tag) {
        if (this.scaleBlendFilter != null) {
            if (scaleBlendData == null) {
                this.scaleBlendFilter.enabled = false;
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(scaleBlendData, 0, scaleBlendData.length);
                GlHelper.uploadBitmapToTexture(this.scaleBlendTextureId, bitmap, false);
                this.scaleBlendFilter.setSourceName(zipPath);
                this.scaleBlendFilter.setTargetName(tag);
                // Resets the blend rectangle to cover the whole view; for a 1080x1920 view
                // blendParams becomes {0, 0, 1080, 1920}. Before the first onSurfaceChanged the
                // view size is still 0.
                this.scaleBlendFilter.scaleX = this.viewWidth;
                this.scaleBlendFilter.scaleY = this.viewHeight;
                this.scaleBlendFilter.imageWidth = bitmap.getWidth();
                this.scaleBlendFilter.imageHeight = bitmap.getHeight();
                this.scaleBlendFilter.blendParams[0] = 0.0F;
                this.scaleBlendFilter.blendParams[1] = 0.0F;
                this.scaleBlendFilter.blendParams[2] = this.viewWidth;
                this.scaleBlendFilter.blendParams[3] = this.viewHeight;
                this.scaleBlendFilter.enabled = true;
            }
        }
    }

    /**
     * Converts -100..100 slider values into each shader's range through clampScale, and skips any
     * effect whose program was not built. For example, aberration 50 becomes 0.25 and vignette -30
     * becomes -0.3.
     */
    final void applyParams(AdjustmentData adjustData) {
        if (adjustData != null) {
            float intensity;
            intensity = adjustData.aberrationIntensity;
            if (this.aberrationFilter != null) {
                intensity = clampScale(intensity, -0.5F, 0.5F);
                this.aberrationFilter.intensity = intensity;
            }
            intensity = adjustData.vignetteIntensity;
            if (this.vignetteFilter != null) {
                intensity = clampScale(intensity, -1.0F, 1.0F);
                this.vignetteFilter.intensity = intensity;
            }
            this.setBeautyStrength(adjustData.beatifyIntensity);
            intensity = adjustData.dreamIntensity;
            // Dream needs both blur programs because onDrawFrame runs them as a pair; 100 maps to
            // a blur of 1.0.
            if (this.blurFilter2 != null && this.blurFilter1 != null) {
                intensity = clampScale(intensity, 0.0F, 1.0F);
                this.blurFilter2.blur = intensity;
            }
            // Bling only stores a threshold; the sparkle programs read it during the next frame.
            this.setBlendStrength(adjustData.blingIntensity);
        }
    }

    @Override
    public final void onSurfaceCreated() {
        Log.e(TAG, "CameraFilter onSurfaceCreated: " + this.filterType);
        // A new context owns none of the earlier render targets.
        this.viewFramebuffers = null;
        this.framebuffers128 = null;
        this.framebuffers512 = null;
        int vertexShaderId = R.raw.vertex;
        // This vertex source is shared by the beauty, aberration, vignette and both blur programs;
        // the other programs load their own vertex shader.
        String vertexShader = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(vertexShaderId))));

        // The "filter" keyword builds both the LUT and the scale-blend program, each with a new
        // empty texture that the load methods fill in later.
        if (this.filterType.contains("filter")) {
            int lutVertexId = R.raw.lut_v;
            String lutVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(lutVertexId))));
            int lutFragmentId = R.raw.lut_f;
            String lutFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(lutFragmentId))));
            this.lutFilter = new LutFilter(lutVertexSource, lutFragmentSource);
            this.lutTextureId = GlHelper.createTexture2D();
            this.lutFilter.lutTextureId = this.lutTextureId;
            int scaleBlendVertexId = R.raw.scale_blend_v;
            String scaleBlendVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(scaleBlendVertexId))));
            int scaleBlendFragmentId = R.raw.scale_blend_f;
            String scaleBlendFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(scaleBlendFragmentId))));
            this.scaleBlendFilter = new ScaleBlendFilter(scaleBlendVertexSource, scaleBlendFragmentSource);
            this.scaleBlendTextureId = GlHelper.createTexture2D();
            this.scaleBlendFilter.textureId = this.scaleBlendTextureId;
        }


        if (this.filterType.contains("beauty")) {
            int beautyFragmentId = R.raw.beautify;
            String beautyFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(beautyFragmentId))));
            this.beautyFilter = new AdjustmentProgram(vertexShader, beautyFragmentSource);
        }

        if (this.filterType.contains("aberration")) {
            int aberrationFragmentId = R.raw.aberration;
            String aberrationFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(aberrationFragmentId))));
            this.aberrationFilter = new IntensityProgram(vertexShader, aberrationFragmentSource);
        }


        if (this.filterType.contains("vignette")) {
            int vignetteFragmentId = R.raw.vignette;
            String vignetteFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(vignetteFragmentId))));
            this.vignetteFilter = new AdjustmentProgram(vertexShader, vignetteFragmentSource);
        }

        // The dream effect needs two programs: blurFilter1 draws first, and blurFilter2 combines
        // that result with the original frame.
        if (this.filterType.contains("dream")) {
            int blur1FragmentId = R.raw.blur1;
            String blur1FragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(blur1FragmentId))));
            this.blurFilter1 = new ResolutionProgram(vertexShader, blur1FragmentSource);

            int blur2FragmentId = R.raw.blur2;
            String blur2FragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(blur2FragmentId))));
            this.blurFilter2 = new BlurProgram(vertexShader, blur2FragmentSource);
        }

        // Bling builds the six programs of the corner-sparkle chain and uploads the star sprite,
        // which the star program draws at every detected corner.
        if (this.filterType.contains("bling")) {
            int grayScaleVertexId = R.raw.gray_scale_v;
            String grayScaleVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(grayScaleVertexId))));
            int grayScaleFragmentId = R.raw.gray_scale_f;
            String grayScaleFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(grayScaleFragmentId))));
            this.grayscaleFilter = new PassThroughFilter(grayScaleVertexSource, grayScaleFragmentSource);
            int derivativeVertexId = R.raw.xy_derivative_v;
            String derivativeVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(derivativeVertexId))));
            int derivativeFragmentId = R.raw.xy_derivative_f;
            String derivativeFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(derivativeFragmentId))));
            this.derivativeFilter = new EdgeStrengthProgram(derivativeVertexSource, derivativeFragmentSource);
            int stepOffsetVertexId = R.raw.blur_v;
            String stepOffsetVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(stepOffsetVertexId))));
            int stepOffsetFragmentId = R.raw.blur_f;
            String stepOffsetFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(stepOffsetFragmentId))));
            this.stepOffsetFilter = new StepOffsetProgram(stepOffsetVertexSource, stepOffsetFragmentSource);
            int harrisVertexId = R.raw.harris_v;
            String harrisVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(harrisVertexId))));
            int harrisFragmentId = R.raw.harris_f;
            String harrisFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(harrisFragmentId))));
            this.harrisCornerFilter = new SensitivityFilter(harrisVertexSource, harrisFragmentSource);
            int nonMaximumVertexId = R.raw.non_maximum_v;
            String nonMaximumVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(nonMaximumVertexId))));
            int nonMaximumFragmentId = R.raw.non_maximum_f;
            String nonMaximumFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(nonMaximumFragmentId))));
            this.nonMaximumFilter = new ThresholdEdgeFilter(nonMaximumVertexSource, nonMaximumFragmentSource);
            int starVertexId = R.raw.star_v;
            String starVertexSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(starVertexId))));
            int starFragmentId = R.raw.star_f;
            String starFragmentSource = new String(decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(starFragmentId))));
            this.starFilter = new StarFilter(starVertexSource, starFragmentSource);
            int starTexture = GlHelper.createTexture2D();
            int starTextureId = R.raw.star;
            byte[] starBytes = decryptAsset(GlHelper.readAllBytes(this.appContext.getResources().openRawResource(starTextureId)));
            Bitmap starBitmap = BitmapFactory.decodeByteArray(starBytes, 0, starBytes.length);
            GlHelper.uploadBitmapToTexture(starTexture, starBitmap, true);
            starFilter.sparkTextureId = starTexture;
        }

        // Built unconditionally because the sparkle pass uses it; it is the only program created
        // for a filter type with no keywords.
        this.showFilter = new ShaderProgram(true);
    }

    @Override
    public final void onSurfaceChanged(int width, int height) {
        Log.e(TAG, "CameraFilter onSurfaceChanged");
        // Frees the previous view targets first; after onSurfaceCreated they are null, so handles
        // from an old context are not deleted.
        deleteTargets(this.viewFramebuffers, this.viewTextures);
        this.viewWidth = width;
        this.viewHeight = height;
        this.viewFramebuffers = new int[2];
        this.viewTextures = new int[2];
        // Two equal targets give onDrawFrame its ping-pong pair at the view size.
        GlHelper.createFramebuffers(this.viewFramebuffers, this.viewTextures, this.viewWidth, this.viewHeight);
        if (this.aberrationFilter != null) {
            this.aberrationFilter.resolution[0] = width;
            this.aberrationFilter.resolution[1] = height;
        }

        // Both blur programs get the view size, because their draws run into the full-view
        // targets.
        if (this.blurFilter1 != null && this.blurFilter2 != null) {
            this.blurFilter1.resolution[0] = width;
            this.blurFilter1.resolution[1] = height;
            this.blurFilter2.resolution[0] = width;
            this.blurFilter2.resolution[1] = height;
        }
        if (this.starFilter != null) {
            // Scales the sprite size with the view width relative to the 512 analysis size; a
            // 1080-wide view gives 1080 / 512 * 100 = 210.9375.
            this.starFilter.scale = width / 512.0F * 100.0F;
            deleteTargets(this.framebuffers128, this.textures128);
            this.framebuffers128 = new int[1];
            this.textures128 = new int[1];
            // The 128x128 target holds the down-sampled corner mask that is read back to the CPU;
            // the 512 pair below is fixed in size whatever the view size.
            GlHelper.createFramebuffers(this.framebuffers128, this.textures128, 128, 128);
            deleteTargets(this.framebuffers512, this.textures512);
            this.framebuffers512 = new int[2];
            this.textures512 = new int[2];
            GlHelper.createFramebuffers(this.framebuffers512, this.textures512, 512, 512);
        }

    }

    @Override
    public final void onDrawFrame() {
        // Each active pass replaces usePass with its output, so passes chain in the order written:
        // beauty, dream, LUT, scale-blend, aberration, sparkle, vignette.
        int usePass = this.currentTexture;
        int result;
        // A pass whose value still equals its default is skipped, so no GPU work is spent on a
        // neutral setting.
        if (this.beautyFilter != null && this.beautyFilter.intensity != this.beautyFilter.defaultIntensity) {
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }
            result = this.beautyFilter.draw(usePass, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
            usePass = result;
        }


        if (this.blurFilter1 != null && this.blurFilter2 != null && this.blurFilter2.blur != this.blurFilter2.defaultBlur) {
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }

            result = this.blurFilter1.draw(usePass, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
            // Advanced a second time so blurFilter2 writes the other target, not the one holding
            // blurFilter1's result that it samples.
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }

            // The second blur pass also receives the untouched camera frame, not the partly
            // processed usePass.
            this.blurFilter2.originTexture = this.currentTexture;
            usePass = this.blurFilter2.draw(result, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
        }


        // The LUT runs only when an image is loaded and the intensity is nonzero; a null package
        // from ExtraApplyTask sets both to off.
        if (this.lutFilter != null && (double) this.lutFilter.intensity != 0.0D && this.lutFilter.enabled) {
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }

            result = this.lutFilter.draw(usePass, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
            usePass = result;
        }

        if (this.scaleBlendFilter != null && (double) this.scaleBlendFilter.intensity != 0.0D && this.scaleBlendFilter.enabled) {
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }

            result = this.scaleBlendFilter.draw(usePass, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
            usePass = result;
        }

        // Aberration runs only when its intensity differs from the program's default.
        if (this.aberrationFilter != null && this.aberrationFilter.intensity != this.aberrationFilter.defaultIntensity) {
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }

            result = this.aberrationFilter.draw(usePass, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
            usePass = result;
        }


        // Corner detection on the camera frame at 512x512, read back as a 128x128 mask to place star sparkles
        if ((double) this.blendStrength != 0.0D && this.grayscaleFilter != null && this.derivativeFilter != null && this.stepOffsetFilter != null && this.harrisCornerFilter != null &&
                this.nonMaximumFilter != null && this.starFilter != null) {
            ++this.passIndex;
            if (this.passIndex >= 2) {
                this.passIndex = 0;
            }

            // Reads currentTexture, not usePass, so corners come from the raw camera frame
            // whatever the earlier passes did; the result is at 512x512.
            final int intermediateTexture1 = this.grayscaleFilter.draw(this.currentTexture, this.vertexBuffer, this.texCoordBuffer, this.framebuffers512[this.passIndex],
                    this.textures512[this.passIndex]);
            ++this.passIndex;
            if (this.passIndex >= 2) {
                this.passIndex = 0;
            }

            // 0.001953125 = 1 / 512, one texel of the 512-pixel analysis target.
            this.derivativeFilter.texelWidth = 0.001953125F;
            this.derivativeFilter.texelHeight = 0.001953125F;
            final int intermediateTexture2 = this.derivativeFilter.draw(intermediateTexture1, this.vertexBuffer, this.texCoordBuffer, this.framebuffers512[this.passIndex],
                    this.textures512[this.passIndex]);
            ++this.passIndex;
            if (this.passIndex >= 2) {
                this.passIndex = 0;
            }

            // The same program runs twice, first stepping along x and then along y, each pass
            // writing the other 512 target.
            this.stepOffsetFilter.setTexelSize(512, 0);
            final int intermediateTexture3 = this.stepOffsetFilter.draw(intermediateTexture2, this.vertexBuffer, this.texCoordBuffer, this.framebuffers512[this.passIndex],
                    this.textures512[this.passIndex]);
            ++this.passIndex;
            if (this.passIndex >= 2) {
                this.passIndex = 0;
            }

            this.stepOffsetFilter.setTexelSize(0, 512);
            final int intermediateTexture4 = this.stepOffsetFilter.draw(intermediateTexture3, this.vertexBuffer, this.texCoordBuffer, this.framebuffers512[this.passIndex],
                    this.textures512[this.passIndex]);
            ++this.passIndex;
            if (this.passIndex >= 2) {
                this.passIndex = 0;
            }

            // Fixed sensitivity for the corner response; only the threshold below follows the user
            // setting.
            this.harrisCornerFilter.sensitivity = 3.0F;
            final int intermediateTexture5 = this.harrisCornerFilter.draw(intermediateTexture4, this.vertexBuffer, this.texCoordBuffer, this.framebuffers512[this.passIndex],
                    this.textures512[this.passIndex]);
            ++this.passIndex;
            if (this.passIndex >= 2) {
                this.passIndex = 0;
            }
            this.nonMaximumFilter.texelWidth = 0.001953125F;
            this.nonMaximumFilter.texelHeight = 0.001953125F;
            // The threshold comes from setBlendStrength and ranges from about 0.5 down to 0.04 at
            // strength 100.
            this.nonMaximumFilter.threshold = this.blendStrength;
            final int intermediateTexture6 = this.nonMaximumFilter.draw(intermediateTexture5, this.vertexBuffer, this.texCoordBuffer, this.framebuffers512[this.passIndex],
                    this.textures512[this.passIndex]);
            if (this.pixelBuffer == null) {
                // Allocated once on the heap so that array() below gives the same bytes the
                // read-back fills.
                this.pixelBuffer = ByteBuffer.allocate(65536);
            }
            // Rewound so each frame's read-back starts writing at byte 0.
            this.pixelBuffer.rewind();
            // Draws the 512 mask into the 128x128 target and reads its pixels into pixelBuffer.
            this.showFilter.draw(intermediateTexture6, this.vertexBuffer, this.texCoordBuffer, 128, 128, this.framebuffers128[0], this.textures128[0], this.pixelBuffer, null,
                    null);
            final byte[] pixelBytes = this.pixelBuffer.array();
            if (this.sparkPoints == null) {
                this.sparkPoints = new float[1024];
            }
            int pointCount = 0;
            int pointIndex = 0;
            int i = 0;

            // RGBA pixels, 128 per row: collect normalized positions of marked corners, at most 512
            while (i < pixelBytes.length) {
                // Only the first byte of each 4-byte RGBA pixel is tested; any nonzero value marks
                // a corner.
                if ((pixelBytes[i] & 0xFF) > 0) {
                    // A row of 128 pixels is 512 bytes. For i = 1028 the code gets y = 2, x = 4,
                    // pixel column 1, and the point (1/128, 2/128).
                    final int x = i % 512;
                    final int y = i / 512;
                    this.sparkPoints[pointIndex++] = x / 4 / 128.0F;
                    this.sparkPoints[pointIndex++] = y / 128.0F;
                    ++pointCount;
                    // Stops at 512 points, which fills the 1024-float sparkPoints array exactly.
                    if (pointCount >= 512) {
                        break;
                    }
                }
                i += 4;
            }
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }

            // Copies the current image into the next view target as the background; bufferIndex is
            // not advanced before the star draw, so the stars land in the same framebuffer.
            this.showFilter.draw(usePass, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex], null, null, null);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Additive blending (source alpha, one) adds the sprites' light over the copied image
            // instead of replacing it.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            this.starFilter.pointCount = pointCount;
            if (this.sparkVertexBuffer == null) {
                // Built from sparkPoints on the first frame; later frames rewind and overwrite the
                // same buffer.
                this.sparkVertexBuffer = GlHelper.createFloatBuffer(sparkPoints);
            } else {
                this.sparkVertexBuffer.rewind();
                // All 1024 floats are written each frame, including pairs left over from earlier
                // frames; pointCount tells the star program how many pairs belong to this frame.
                this.sparkVertexBuffer.put(sparkPoints);
            }
            result = this.starFilter.draw(usePass, this.sparkVertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
            usePass = result;

            // Blending is turned off again so that vignette and later draws replace pixels rather
            // than add to them.
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        if (this.vignetteFilter != null && this.vignetteFilter.intensity != this.vignetteFilter.defaultIntensity) {
            ++this.bufferIndex;
            if (this.bufferIndex >= 2) {
                this.bufferIndex = 0;
            }

            result = this.vignetteFilter.draw(usePass, this.vertexBuffer, this.texCoordBuffer, this.viewWidth, this.viewHeight, this.viewFramebuffers[this.bufferIndex],
                    this.viewTextures[this.bufferIndex]);
            usePass = result;
        }

        // Published for the caller; with no active pass this is still currentTexture.
        this.resultTexture = usePass;
    }

    @Override
    public final void onDispose() {
        Log.e(TAG, "CameraFilter onSurfaceDestroyed");
    }

    /**
     * Turns 0..100 into an inverted strength: 40 gives 0.6, 100 gives 0.01 rather than 0, and 0
     * stays 0.
     */
    private void setBeautyStrength(float strength) {
        if (beautyFilter != null) {
            float v = strength / 100.0f;
            if (v == 0) {
                v = 0;
            } else if (v == 1) {
                v = 0.01f;
            } else {
                v = 1 - v;
            }
            beautyFilter.intensity = v;
        }
    }

    // Maps 0..100 to a corner threshold between 0.5 and 0.04; 0 switches the effect off
    private void setBlendStrength(float intensity) {
        if (intensity == 0.0F) {
            this.blendStrength = intensity;
        } else {
            // Example: a strength of 50 gives 0.5 * 0.46 + 0.04 = 0.27.
            this.blendStrength = (100.0F - intensity) / 100.0F * 0.46F + 0.04F;
        }
    }

    /**
     * Clamps the value to -100..100, then scales positive values toward max and negative values
     * toward min; with min -0.5, an input of -50 gives 0.5 * -50 / 100 = -0.25, and 0 always gives
     * 0.
     */
    private static float clampScale(float value, float min, float max) {
        if (value != 0.0F) {
            if (value < -100.0F) {
                value = -100.0F;
            } else if (value > 100.0F) {
                value = 100.0F;
            }

            float result = 0.0F;
            if (value >= 0.0F) {
                result = max * value / 100.0F;
            } else {
                result = (0.0F - min) * value / 100.0F;
            }

            return result;
        } else {
            return 0.0F;
        }
    }

    /**
     * Null framebuffers means nothing was created yet; the textures array is created alongside it
     * and is assumed non-null in that case.
     */
    private static void deleteTargets(int[] framebuffers, int[] textures) {
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
    }

    // Shader and texture resources are stored AES-encrypted
    private static byte[] decryptAsset(byte[] encrypted) {
        // Any cipher exception is swallowed, and the method then returns null.
        byte[] result = null;
        try {
            result = CryptoUtils.doCipher("AES", "ECB", "PKCS5Padding", false, "AES_KEY_16_BYTES".getBytes(), null, encrypted);
        } catch (Exception ignored) {
        }
        return result;
    }
}
