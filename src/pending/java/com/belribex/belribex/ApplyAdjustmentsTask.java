package com.belribex.belribex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.kuafu.jni.TextureConfig;
import com.belribex.kuafu.jni.texture.TextureUtils;
import com.belribex.belribex.data.AdjustParam;
import com.belribex.belribex.model.LutResource;

import java.io.IOException;
import java.util.HashMap;

/**
 * Rebuilds the adjustment chain of photoModel2 from the map in a fixed order: exposure, contrast,
 * saturation, fade, warmth, structure, sharpen, vignette, grain. Steps whose key is absent are
 * skipped. The chain then ends at outputTarget2 and framebufferTarget, and a render is requested.
 */
public final class ApplyAdjustmentsTask implements Runnable {
    final StickerEditor editor;
    /**
     * Keys are the "edit_adjust_*" strings. Values are cast to AdjustParam, so another value type
     * throws ClassCastException and a null value throws on getIntensity.
     */
    final HashMap adjustments;

    public ApplyAdjustmentsTask(StickerEditor editor, HashMap adjustments) {
        this.editor = editor;
        this.adjustments = adjustments;
    }

    @Override
    public final void run() {
        // With no photoModel2 nothing is rebuilt and no render is requested.
        Model model = editor.photoModel2;
        if(model != null) {
            // Check if texture dimensions have changed
            boolean textureChanged = false;
            // Existing filter targets are resized below only when this flag is set. Targets
            // created in this run already get the current size.
            if(editor.bitmapWidth != model.getTextureWidth() || editor.bitmapHeight != model.getTextureHeight()) {
                textureChanged = true;
                editor.bitmapWidth = model.getTextureWidth();
                editor.bitmapHeight = model.getTextureHeight();
                editor.framebufferTarget.changedFramebufferSize(model.getTextureWidth(), model.getTextureHeight());
            }

            // Calculate target dimensions for filter rendering
            int maxDimension = Math.max(model.getTextureWidth(), model.getTextureHeight());
            // A zero texture height makes this Infinity or NaN.
            float aspectRatio = (float)model.getTextureWidth() / (float)model.getTextureHeight();
            // The target size never exceeds the texture's longer side. For 4000x3000 with max
            // 2048, aspect is 1.333, giving 2048x1536. For 3000x4000, aspect is 0.75, giving
            // 1536x2048.
            int targetMaxSize = Math.min(editor.settingsProvider.getMaxSize(), maxDimension);
            int targetWidth = model.getTextureWidth() > model.getTextureHeight()
                ? targetMaxSize : (int)((float)targetMaxSize * aspectRatio);
            int targetHeight = model.getTextureWidth() >= model.getTextureHeight()
                ? (int)((float)targetMaxSize / aspectRatio) : targetMaxSize;

            // Clear existing filter chain
            model.deleteChain();

            // This is the last target appended so far. While it is null, the next target is
            // attached directly to the model.
            Target chainTail = null;

            // Apply exposure adjustment
            if(adjustments.containsKey("edit_adjust_exposure")) {
                AdjustParam exposureParam = (AdjustParam)adjustments.get("edit_adjust_exposure");
                float exposureValue = exposureParam.getIntensity();
                // The sign picks the LUT, target and cached texture, and only the magnitude goes
                // to the shader. For example, -0.4 uses the negative LUT with lut_identity 0.4.
                boolean isNegative = exposureValue < 0.0F;
                if(isNegative) {
                    exposureValue = Math.abs(exposureValue);
                }

                Target exposureTarget = isNegative ? editor.previewTarget : editor.maskPreviewTarget;
                // A value of -1 means no LUT texture yet. Each LUT is uploaded once and cached on
                // the editor per sign.
                int textureIndex = isNegative ? editor.pendingIndex : editor.lastIndex;

                if(textureIndex == -1) {
                    String lutAssetPath = isNegative ? "lut/exposure_negative.jpg" : "lut/exposure_positive.jpg";

                    // Opening the asset fails before createTexture runs, so textureIndex stays -1.
                    // The step is then skipped, and loading is tried again on the next run.
                    try {
                        Bitmap lutBitmap = BitmapFactory.decodeStream(editor.activity.getAssets().open(lutAssetPath));
                        textureIndex = TextureUtils.createTexture(new TextureConfig());
                        TextureUtils.uploadBitmap(textureIndex, lutBitmap);
                    } catch(IOException ioException) {
                        ;
                    }

                    if(isNegative) {
                        editor.pendingIndex = textureIndex;
                    } else {
                        editor.lastIndex = textureIndex;
                    }
                }

                if(textureIndex != -1) {
                    if(exposureTarget == null) {
                        // Exposure runs first, so its target always hangs directly off the model.
                        exposureTarget = new Target("lookup_filter", targetWidth, targetHeight);
                        if(isNegative) {
                            editor.previewTarget = exposureTarget;
                        } else {
                            editor.maskPreviewTarget = exposureTarget;
                        }
                    } else if(textureChanged) {
                        exposureTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    exposureTarget.setParam("lut_identity", exposureValue);
                    exposureTarget.setParam("lut_texture_id", textureIndex);

                    model.addTarget(exposureTarget);
                    chainTail = exposureTarget;
                }
            }

            // Apply contrast adjustment
            if(adjustments.containsKey("edit_adjust_contrast")) {
                // Every later step follows the same rule. Its target is created once, resized only
                // on a texture change, given the new intensity, and appended after chainTail.
                if(editor.stickerTarget == null) {
                    editor.stickerTarget = new Target("contrast_filter", targetWidth, targetHeight);
                } else if(textureChanged) {
                    editor.stickerTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam contrastParam = (AdjustParam)adjustments.get("edit_adjust_contrast");
                editor.stickerTarget.setParam("intensity", contrastParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.stickerTarget);
                } else {
                    model.addTarget(editor.stickerTarget);
                }
                chainTail = editor.stickerTarget;
            }

            // Apply saturation adjustment
            if(adjustments.containsKey("edit_adjust_saturation")) {
                if(editor.eraserTarget == null) {
                    editor.eraserTarget = new Target("saturation_filter", targetWidth, targetHeight);
                } else if(textureChanged) {
                    editor.eraserTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam saturationParam = (AdjustParam)adjustments.get("edit_adjust_saturation");
                editor.eraserTarget.setParam("intensity", saturationParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.eraserTarget);
                } else {
                    model.addTarget(editor.eraserTarget);
                }
                chainTail = editor.eraserTarget;
            }

            // Apply fade adjustment
            if(adjustments.containsKey("edit_adjust_fade")) {
                if(editor.blendTarget == null) {
                    editor.blendTarget = new Target("fade_filter", targetWidth, targetHeight);
                } else if(textureChanged) {
                    editor.blendTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam fadeParam = (AdjustParam)adjustments.get("edit_adjust_fade");
                editor.blendTarget.setParam("intensity", fadeParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.blendTarget);
                } else {
                    model.addTarget(editor.blendTarget);
                }
                chainTail = editor.blendTarget;
            }

            // Apply temperature adjustment
            if(adjustments.containsKey("edit_adjust_warmth")) {
                if(editor.outputTarget == null) {
                    editor.outputTarget = new Target("temperature_filter", targetWidth, targetHeight);
                } else if(textureChanged) {
                    editor.outputTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam warmthParam = (AdjustParam)adjustments.get("edit_adjust_warmth");
                editor.outputTarget.setParam("intensity", warmthParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.outputTarget);
                } else {
                    model.addTarget(editor.outputTarget);
                }
                chainTail = editor.outputTarget;
            }

            // Apply structure adjustment
            if(adjustments.containsKey("edit_adjust_structure")) {
                if(editor.overlayTarget == null) {
                    // The blur size is fixed at 512x512 whatever the target size. The brightness
                    // texture is loaded only when the target is first created. If that asset fails
                    // to open, the target runs without it and is not retried, because the target
                    // already exists.
                    editor.overlayTarget = new Target("structure_target", targetWidth, targetHeight);
                    editor.overlayTarget.setParam("blur_width", 512);
                    editor.overlayTarget.setParam("blur_height", 512);

                    try {
                        Bitmap textureBitmap = BitmapFactory.decodeStream(editor.activity.getAssets().open("lut/brightness_negative_30_256_1.png"));
                        int textureIndex = TextureUtils.createTexture(new TextureConfig());
                        TextureUtils.uploadBitmap(textureIndex, textureBitmap);
                        editor.overlayTarget.setParam("brightness_texture", textureIndex);
                    } catch(IOException ioException) {
                        ;
                    }
                } else if(textureChanged) {
                    editor.overlayTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam structureParam = (AdjustParam)adjustments.get("edit_adjust_structure");
                editor.overlayTarget.setParam("intensity", structureParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.overlayTarget);
                } else {
                    model.addTarget(editor.overlayTarget);
                }
                chainTail = editor.overlayTarget;
            }

            // Apply sharpening
            if(adjustments.containsKey("edit_adjust_sharpen")) {
                if(editor.borderTarget == null) {
                    editor.borderTarget = new Target("sharpen_filter", targetWidth, targetHeight);
                } else if(textureChanged) {
                    editor.borderTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam sharpenParam = (AdjustParam)adjustments.get("edit_adjust_sharpen");
                editor.borderTarget.setParam("intensity", sharpenParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.borderTarget);
                } else {
                    model.addTarget(editor.borderTarget);
                }
                chainTail = editor.borderTarget;
            }

            // Apply vignette
            if(adjustments.containsKey("edit_adjust_vignette")) {
                if(editor.photoTarget == null) {
                    editor.photoTarget = new Target("vignette_filter", targetWidth, targetHeight);
                } else if(textureChanged) {
                    editor.photoTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam vignetteParam = (AdjustParam)adjustments.get("edit_adjust_vignette");
                editor.photoTarget.setParam("intensity", vignetteParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.photoTarget);
                } else {
                    model.addTarget(editor.photoTarget);
                }
                chainTail = editor.photoTarget;
            }

            // Apply grain
            if(adjustments.containsKey("edit_adjust_grain")) {
                if(editor.thumbnailTarget == null) {
                    editor.thumbnailTarget = new Target("grain_filter", targetWidth, targetHeight);
                } else if(textureChanged) {
                    editor.thumbnailTarget.changedFramebufferSize(targetWidth, targetHeight);
                }

                AdjustParam grainParam = (AdjustParam)adjustments.get("edit_adjust_grain");
                editor.thumbnailTarget.setParam("intensity", grainParam.getIntensity());

                if(chainTail != null) {
                    chainTail.addTarget(editor.thumbnailTarget);
                } else {
                    model.addTarget(editor.thumbnailTarget);
                }
                chainTail = editor.thumbnailTarget;
            }

            // Check if global filter should be applied
            LutResource globalFilter = editor.project.getGlobalFilter();
            // The global filter applies only with a LUT, a non-null path and a positive intensity.
            boolean applyGlobalFilter = globalFilter != null
                && globalFilter.isHasLut()
                && globalFilter.getLutPath() != null
                && globalFilter.getIntensity() > 0.0F;

            // Connect filter chain with global filter if needed
            if(chainTail != null) {
                // model was read from photoModel2 at the start, so this check differs only if that
                // field has since changed.
                if(applyGlobalFilter && editor.filterTarget != null && model.equals(editor.photoModel2)) {
                    // Chain: last adjustment -> filter target -> output target
                    chainTail.addTarget(editor.filterTarget);
                    editor.filterTarget.addTarget(editor.outputTarget2);

                    // backgroundTarget2 is attached only while outputTarget2 has no next target,
                    // so repeated runs do not attach it twice.
                    if(editor.outputTarget2.nativeGetNextTargetCount() <= 0) {
                        editor.outputTarget2.addTarget(editor.backgroundTarget2);
                    }
                } else {
                    chainTail.addTarget(editor.outputTarget2);
                }

                // framebufferTarget is detached first so that it is attached only at the end of
                // this chain.
                editor.detachTarget(editor.framebufferTarget);
                chainTail.addTarget(editor.framebufferTarget);
            } else {
                // No adjustments were applied
                if(applyGlobalFilter && editor.filterTarget != null && model.equals(editor.photoModel2)) {
                    model.addTarget(editor.filterTarget);
                    editor.filterTarget.addTarget(editor.outputTarget2);

                    if(editor.outputTarget2.nativeGetNextTargetCount() <= 0) {
                        editor.outputTarget2.addTarget(editor.backgroundTarget2);
                    }
                } else {
                    model.addTarget(editor.outputTarget2);
                }

                editor.detachTarget(editor.framebufferTarget);
                model.addTarget(editor.framebufferTarget);
            }

            // Add additional outputs
            if(model.equals(editor.photoModel2)) {
                // These outputs are attached to the model itself, not to the end of the adjustment
                // chain.
                model.addTarget(editor.captureTarget);

                if(editor.secondaryTarget != null) {
                    model.addTarget(editor.secondaryTarget);
                }
            }

            editor.glEngine.requestRenderOnCurrentThread();
        }
    }
}
