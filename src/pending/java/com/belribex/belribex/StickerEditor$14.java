package com.belribex.belribex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.kuafu.jni.TextureConfig;
import com.belribex.kuafu.jni.texture.TextureUtils;
import com.belribex.belribex.data.AdjustParams;
import com.belribex.belribex.model.BaseLayer;
import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.view.BlankSticker;

import java.util.Iterator;

/**
 * Rebuilds the render chain of the active model for a filter (LUT and optional blend image) and
 * adjustment params, then requests a redraw. Does nothing without an active model.
 */
public final class StickerEditor$14 implements Runnable {
    final StickerEditor editor;
    final LutResource filter;
    final AdjustParams params;

    public StickerEditor$14(StickerEditor editor, LutResource lutResource, AdjustParams adjustParams) {
        this.editor = editor;
        this.filter = lutResource;
        this.params = adjustParams;
    }

    @Override
    public final void run() {
        Model model = this.editor.activeModel;
        if (model != null) {
            boolean targetSizeChanged;
            // The main framebuffer is resized only when the texture size changed.
            // targetSizeChanged also tells the cached targets below to resize.
            if (this.editor.bitmapWidth == model.getTextureWidth() && this.editor.bitmapHeight == model.getTextureHeight()) {
                targetSizeChanged = false;
            } else {
                this.editor.bitmapWidth = model.getTextureWidth();
                this.editor.bitmapHeight = model.getTextureHeight();
                this.editor.framebufferTarget.changedFramebufferSize(model.getTextureWidth(), model.getTextureHeight());
                targetSizeChanged = true;
            }
            // Aux size keeps the aspect ratio with its long side capped at the max size. A
            // 3000x2000 texture with max 2048 gives ratio 1.5 and 2048x1365; 2000x3000 gives
            // 1365x2048.
            int max = Math.max(model.getTextureWidth(), model.getTextureHeight());
            float ratio = ((float) model.getTextureWidth()) / ((float) model.getTextureHeight());
            int size = Math.min(this.editor.settingsProvider.getMaxSize(), max);
            int auxWidth;
            if (model.getTextureWidth() > model.getTextureHeight()) {
                auxWidth = size;
            } else {
                auxWidth = (int) (((float) size) * ratio);
            }
            int auxHeight = size;
            if (model.getTextureWidth() >= model.getTextureHeight()) {
                auxHeight = (int) (((float) size) / ratio);
            }
            // The whole chain is torn down and rebuilt on every run, so each stage below must be
            // linked again.
            model.deleteChain();
            if (this.editor.photoModel3 != null) {
                this.editor.photoModel3.deleteChain();
            }
            Target target;
            if (this.filter != null) {
                if (this.filter.isHasLut() && !TextUtils.isEmpty(this.filter.getLutPath())) {
                    if (this.editor.auxTarget == null) {
                        this.editor.auxTarget = new Target("lookup_filter", auxWidth, auxHeight);
                    } else if (targetSizeChanged) {
                        this.editor.auxTarget.changedFramebufferSize(auxWidth, auxHeight);
                    }
                    boolean needChangeBitmap;
                    // blendInfo holds the filter used last. compareTo returning 0 means nothing
                    // changed, so the uploaded LUT texture is kept.
                    if (this.editor.blendInfo == null || this.editor.blendInfo.compareTo(this.filter) != 0) {
                        needChangeBitmap = true;
                    } else {
                        needChangeBitmap = false;
                    }
                    if (needChangeBitmap) {
                        // Even when other settings differ, the LUT bitmap is decoded and uploaded
                        // again only when its path changed.
                        if (this.editor.blendInfo != null && this.filter.getLutPath().equals(this.editor.blendInfo.getLutPath())) {
                            needChangeBitmap = false;
                        } else {
                            needChangeBitmap = true;
                        }
                        if (needChangeBitmap) {
                            Bitmap bitmap = BitmapFactory.decodeFile(this.filter.getLutPath());
                            // The LUT texture is created once (-1 means none yet) and reused by
                            // later uploads.
                            if (this.editor.selectedIndex == -1) {
                                this.editor.selectedIndex = TextureUtils.createTexture(new TextureConfig());
                            }
                            TextureUtils.uploadBitmap(this.editor.selectedIndex, bitmap);
                            this.editor.auxTarget.setParam("lut_texture_id", this.editor.selectedIndex);
                        }
                    }
                    // Intensity is set every run, even when the LUT texture is kept.
                    this.editor.auxTarget.setParam("lut_identity", this.filter.getIntensity());
                    model.addTarget(this.editor.auxTarget);
                    target = this.editor.auxTarget;
                } else {
                    target = null;
                }
                if (this.filter.isHasBlend() && !TextUtils.isEmpty(this.filter.getBlendPath())) {
                    boolean needCreateBlend;
                    if (this.editor.blendInfo == null || this.editor.blendInfo.compareTo(this.filter) != 0) {
                        needCreateBlend = true;
                    } else {
                        needCreateBlend = false;
                    }
                    if (needCreateBlend) {
                        // Same blend image: the blend is rebuilt only if the fill type changed.
                        if (this.editor.blendInfo != null && this.filter.getBlendPath().equals(this.editor.blendInfo.getBlendPath())) {
                            needCreateBlend = this.editor.blendInfo.getBlendFillType() != this.filter.getBlendFillType();
                        }
                        BaseLayer layer = null;
                        if (needCreateBlend) {
                            // layer here only decides whether a blend is built and is replaced
                            // below. The sticker found for this model has its on-screen transform
                            // written back first.
                            if (model != this.editor.photoModel2) {
                                Iterator<StickerLayer> it = this.editor.project.getStickerList().iterator();
                                while (it.hasNext()) {
                                    StickerLayer sticker = it.next();
                                    if (sticker.getElement() != null) {
                                        Model stickerModel = this.editor.modelMap.get(sticker.getElement().content);
                                        if (stickerModel != null && stickerModel == model) {
                                            layer = sticker;
                                            StickerEditor.writeTransform(layer, sticker.getElement());
                                            break;
                                        }
                                    }
                                }
                            } else {
                                layer = this.editor.project.getPhoto();
                            }
                            if (layer != null) {
                                Bitmap blend = BitmapFactory.decodeFile(this.filter.getBlendPath());
                                // The blend model is created once and inserted one slot above the
                                // active element in the layer order. An element missing from the
                                // order (index -1) puts it at slot 1.
                                if (this.editor.photoModel3 == null) {
                                    this.editor.photoModel3 = new Model(blend, new TextureConfig());
                                    this.editor.photoModel3.nativeSetBlend(1, 771);
                                    int targetIndex = this.editor.project.getLayerKeyList().indexOf(this.editor.findElementByModel(this.editor.activeModel).content);
                                    if (targetIndex < 0) {
                                        targetIndex = 0;
                                    }
                                    this.editor.glEngine.addModel(this.editor.photoModel3, targetIndex + 1);
                                } else {
                                    this.editor.photoModel3.setTexture(blend);
                                }
                                // The blend image is fitted into an aux-sized box by the filter's
                                // fill type, and the resulting matrix places it over the model.
                                LutResource blendLut = new LutResource(this.filter);
                                layer = new BaseLayer();
                                layer.setWidth(auxWidth);
                                layer.setHeight(auxHeight);
                                StickerEditor.copyLayoutBox(blendLut, layer, blendLut.getBlendFillType(), blend.getWidth(), blend.getHeight());
                                BlankSticker fillBox = new BlankSticker(this.editor.activity, blend.getWidth(), blend.getHeight());
                                StickerEditor.readTransform(blendLut, fillBox);
                                float[] matrix = this.editor.photoModel3.getMatrix();
                                StickerEditor.computeTransformMatrix(fillBox, matrix, layer);
                                this.editor.photoModel3.setMatrixForBlend(matrix);
                                this.editor.photoModel3.setShaderBlendMode(this.filter.getBlendMode());
                                this.editor.photoModel3.nativeEnableGLBlend(true);
                            }
                        }
                    }
                    // Blend intensity is applied even when the blend model was kept.
                    if (this.editor.photoModel3 != null) {
                        this.editor.photoModel3.setBlendValue(this.filter.getIntensity());
                    }
                } else if (this.editor.photoModel3 != null) {
                    this.editor.glEngine.deleteModelAndChain(this.editor.photoModel3);
                    this.editor.photoModel3 = null;
                }
            } else {
                target = null;
            }
            // Remembered so the next run can tell whether the LUT or blend must be reloaded.
            if (this.filter == null) {
                this.editor.blendInfo = null;
            } else {
                this.editor.blendInfo = new LutResource(this.filter);
            }
            // The blur runs as two passes, horizontal (width factor 1) then vertical (height
            // factor 1), with the long side capped at 1024. A 3000x2000 texture blurs at 1024x682.
            if (this.params != null && this.params.getIntensity() > 0.0f && "edit_blur_gaussian".equals(this.params.getId())) {
                float radius = this.params.getIntensity();
                int blurSize = Math.min(1024, max);
                int blurWidth;
                int blurHeight;
                if (model.getTextureWidth() > model.getTextureHeight()) {
                    blurWidth = blurSize;
                } else {
                    blurWidth = (int) (((float) blurSize) * ratio);
                }
                if (model.getTextureWidth() >= model.getTextureHeight()) {
                    blurHeight = (int) (((float) blurSize) / ratio);
                } else {
                    blurHeight = blurSize;
                }
                // zoom holds the last blur radius. A new radius rebuilds a pass; otherwise it is
                // only resized when the texture size changed.
                if (this.editor.backgroundTarget == null || radius != this.editor.zoom) {
                    this.editor.backgroundTarget = new Target("gaussian_blur_filter", blurWidth, blurHeight, radius, blurSize, false, true);
                    this.editor.backgroundTarget.setParam("width_factor", 1.0f);
                    this.editor.backgroundTarget.setParam("height_factor", 0.0f);
                } else if (targetSizeChanged) {
                    this.editor.backgroundTarget.changedFramebufferSize(blurWidth, blurHeight);
                }
                // Each stage is linked to the end of the chain so far, or to the model when the
                // chain is empty. target always tracks that end.
                if (target != null) {
                    target.addTarget(this.editor.backgroundTarget);
                } else {
                    model.addTarget(this.editor.backgroundTarget);
                }
                target = this.editor.backgroundTarget;
                if (this.editor.renderTarget == null || radius != this.editor.zoom) {
                    this.editor.renderTarget = new Target("gaussian_blur_filter", blurWidth, blurHeight, radius, blurSize, false, true);
                    this.editor.renderTarget.setParam("width_factor", 0.0f);
                    this.editor.renderTarget.setParam("height_factor", 1.0f);
                } else if (targetSizeChanged) {
                    this.editor.renderTarget.changedFramebufferSize(blurWidth, blurHeight);
                }
                // Updated only after both passes compared against it. Updating earlier would keep
                // the second pass at the old radius.
                this.editor.zoom = radius;
                if (target != null) {
                    target.addTarget(this.editor.renderTarget);
                } else {
                    model.addTarget(this.editor.renderTarget);
                }
                target = this.editor.renderTarget;
            }
            if (this.params == null) {
                this.editor.maskData = null;
            } else {
                this.editor.maskData = new AdjustParams(this.params);
            }
            // Mixes the chain output with the blend model. Only when a blend path is set and the
            // blend model exists.
            if (!(this.filter == null || this.filter.getBlendPath() == null || this.editor.photoModel3 == null)) {
                if (this.editor.blendTarget2 == null) {
                    this.editor.blendTarget2 = new Target("blend_target", auxWidth, auxHeight);
                } else if (targetSizeChanged) {
                    this.editor.blendTarget2.changedFramebufferSize(auxWidth, auxHeight);
                }
                this.editor.blendTarget2.setDrivingModel(model);
                // Earlier links are dropped before relinking, so a target reused across runs is
                // not linked twice.
                this.editor.blendTarget2.disconnect();
                this.editor.blendTarget2.setParam("use_matrix_for_blend", 1);
                float[] drivingMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
                // The driving model uses an identity matrix, so only the blend image is
                // transformed.
                model.setMatrixForBlend(drivingMatrix);
                if (target != null) {
                    target.disconnectTarget(this.editor.blendTarget2);
                    target.addTarget(this.editor.blendTarget2);
                } else {
                    model.deleteTarget(this.editor.blendTarget2);
                    model.addTarget(this.editor.blendTarget2);
                }
                target = this.editor.blendTarget2;
                // blendTarget2 takes input from both the chain end and the blend model.
                this.editor.photoModel3.deleteTarget(this.editor.blendTarget2);
                this.editor.photoModel3.addTarget(this.editor.blendTarget2);
            }
            // The eraser mask is applied only when marked dirty and its bitmap is still usable.
            // Its texture is created once and refilled each time.
            if (this.editor.eraserDirty && this.editor.eraserBitmap != null && !this.editor.eraserBitmap.isRecycled()) {
                if (this.editor.stickerEraserTarget == null) {
                    this.editor.stickerEraserTarget = new Target("mask_filter", this.editor.targetWidth, this.editor.targetHeight);
                }
                if (this.editor.selectedIndex2 == -1) {
                    this.editor.selectedIndex2 = TextureUtils.createTexture(new TextureConfig());
                }
                TextureUtils.uploadBitmap(this.editor.selectedIndex2, this.editor.eraserBitmap);
                this.editor.stickerEraserTarget.setParam("mask_texture_id", this.editor.selectedIndex2);
                this.editor.stickerEraserTarget.setParam("effect_texture_id", model.getTextureId());
                if (target != null) {
                    target.addTarget(this.editor.stickerEraserTarget);
                } else {
                    model.addTarget(this.editor.stickerEraserTarget);
                }
                target = this.editor.stickerEraserTarget;
            }
            // The global LUT counts only with a path and a positive intensity, and is routed only
            // for the photo model.
            LutResource globalLut = this.editor.project.getGlobalFilter();
            boolean isEnableGlobalLut = globalLut != null && globalLut.getLutPath() != null && globalLut.getIntensity() > 0.0f;
            // Final routing: chain end, then the global filter, blur or sticker target, then
            // outputTarget2. framebufferTarget is moved to the chain end, where the commit step
            // reads the edited pixels from it.
            if (target != null) {
                if (isEnableGlobalLut && this.editor.filterTarget != null && model.equals(this.editor.photoModel2)) {
                    target.disconnectTarget(this.editor.filterTarget);
                    target.addTarget(this.editor.filterTarget);
                    this.editor.filterTarget.disconnectTarget(this.editor.outputTarget2);
                    this.editor.filterTarget.addTarget(this.editor.outputTarget2);
                    // backgroundTarget2 is linked only if outputTarget2 has no next target yet.
                    if (this.editor.outputTarget2.nativeGetNextTargetCount() <= 0) {
                        this.editor.outputTarget2.addTarget(this.editor.backgroundTarget2);
                    }
                } else if (this.editor.hasStickerErase && this.editor.blurTarget != null) {
                    Target stickerTarget = this.editor.getTargetForModel(model);
                    target.disconnectTarget(this.editor.blurTarget);
                    target.addTarget(this.editor.blurTarget);
                    this.editor.blurTarget.disconnectTarget(stickerTarget);
                    this.editor.blurTarget.addTarget(stickerTarget);
                    stickerTarget.disconnectTarget(this.editor.outputTarget2);
                    stickerTarget.addTarget(this.editor.outputTarget2);
                    this.editor.detachTarget(this.editor.framebufferTarget3);
                    this.editor.blurTarget.addTarget(this.editor.framebufferTarget3);
                } else if (this.editor.isModelOnSticker(model)) {
                    Target stickerTarget = this.editor.getTargetForModel(model);
                    target.disconnectTarget(stickerTarget);
                    target.addTarget(stickerTarget);
                    stickerTarget.disconnectTarget(this.editor.outputTarget2);
                    stickerTarget.addTarget(this.editor.outputTarget2);
                } else {
                    target.disconnectTarget(this.editor.outputTarget2);
                    target.addTarget(this.editor.outputTarget2);
                }
                this.editor.detachTarget(this.editor.framebufferTarget);
                target.addTarget(this.editor.framebufferTarget);
            } else {
                if (isEnableGlobalLut && this.editor.filterTarget != null && model.equals(this.editor.photoModel2)) {
                    model.addTarget(this.editor.filterTarget);
                    this.editor.filterTarget.disconnectTarget(this.editor.outputTarget2);
                    this.editor.filterTarget.addTarget(this.editor.outputTarget2);
                    if (this.editor.outputTarget2.nativeGetNextTargetCount() <= 0) {
                        this.editor.outputTarget2.addTarget(this.editor.backgroundTarget2);
                    }
                } else if (this.editor.hasStickerErase && this.editor.blurTarget != null) {
                    Target stickerTarget = this.editor.getTargetForModel(model);
                    model.addTarget(this.editor.blurTarget);
                    this.editor.blurTarget.disconnectTarget(stickerTarget);
                    this.editor.blurTarget.addTarget(stickerTarget);
                    stickerTarget.disconnectTarget(this.editor.outputTarget2);
                    stickerTarget.addTarget(this.editor.outputTarget2);
                    // The eraser edit flag is cleared here only when there is neither a filter nor
                    // params.
                    if (this.editor.hasEraserEdit && this.filter == null && this.params == null) {
                        this.editor.hasEraserEdit = false;
                    }
                    this.editor.detachTarget(this.editor.framebufferTarget3);
                    this.editor.blurTarget.addTarget(this.editor.framebufferTarget3);
                } else if (this.editor.isModelOnSticker(model)) {
                    Target stickerTarget = this.editor.getTargetForModel(model);
                    model.addTarget(stickerTarget);
                    stickerTarget.disconnectTarget(this.editor.outputTarget2);
                    stickerTarget.addTarget(this.editor.outputTarget2);
                } else {
                    model.addTarget(this.editor.outputTarget2);
                }
                this.editor.detachTarget(this.editor.framebufferTarget);
                model.addTarget(this.editor.framebufferTarget);
            }
            // The photo model also feeds adjustTarget and, when present, framebufferTarget2.
            if (model.equals(this.editor.photoModel2)) {
                model.addTarget(this.editor.adjustTarget);
                if (this.editor.framebufferTarget2 != null) {
                    model.addTarget(this.editor.framebufferTarget2);
                }
            }
            this.editor.glEngine.requestRenderOnCurrentThread();
        }
    }
}
