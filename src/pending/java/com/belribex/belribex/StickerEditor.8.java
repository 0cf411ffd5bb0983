package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.kuafu.jni.TextureConfig;
import com.belribex.kuafu.jni.texture.TextureHelper;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.SvgResource;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.MaskControllerView$1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the GL models and targets for one canvas in step with a ProjectTemplate, turning template
 * changes into model and chain updates.
 */
public final class StickerEditor {
    public Activity activity;
    public MaskControllerView maskController;
    public GLEngine glEngine;

    Bitmap backgroundBitmap;

    Model activeModel = null;
    Model photoModel2;
    Target adjustTarget;
    Target framebufferTarget2;
    Target backgroundTarget2;
    Target outputTarget2;
    Target borderMaskTarget;
    Model maskModel;
    Model blendModel;
    BlankSticker blendElement;
    Model chainModel;
    Target backgroundLutTarget;
    Target filterTarget;
    /**
     * Maps each colour layer key to its model and target, filled by syncColorFilters.
     */
    HashMap<String, Pair<Model, Target>> colorFilterModels = new HashMap<>();
    /**
     * Stays -1 until the first LUT is used; that texture is reused for every later LUT.
     */
    int lutTextureId = -1;
    public ProjectTemplate project;
    public EraserView eraserView;
    public EraserView stickerEraserView;
    /**
     * While false, a background change also resets currentBounds to the fitted rect.
     */
    public boolean hasChanges = false;
    BlankSticker borderElement;
    EditCallback listener;
    int canvasWidth = 0;
    int canvasHeight = 0;
    int targetWidth = 0;
    int targetHeight = 0;
    /**
     * Four-int rects filled by computeFitRect. currentBounds is handed to the listener as the
     * viewport.
     */
    int[] currentBounds = new int[4];
    int[] edgePadding = new int[4];
    int[] cropRect = new int[4];
    boolean forceBackgroundColor = false;
    List<String> layerKeys = new ArrayList<>();

    // ——— Model 管理 ———
    Model photoModel;

    Target filterTarget2;

    /**
     * Maps layer keys to models, including "photo", "global_blend" and "border_mask". Step 7 looks
     * models up here.
     */
    HashMap<String, Model> modelMap = new HashMap<>();

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Applies a template by comparing each part with the current project: global filter,
     * background, photo, stickers and texts, border mask, and colour layers. It then orders the
     * engine models and the controller stickers by data's layer keys. focusKey names a layer to
     * select.
     */
    final void applyProject(final ProjectTemplate data, boolean runOnCurrentThread,
            boolean notifyChanged, String focusKey, boolean keepCurrentSelection) {
        // Fires on the calling thread before any work, even when the task is queued.
        if (notifyChanged && this.listener != null) {
            this.listener.notifyChanged();
        }
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                try {
                    List<BaseSticker> rebuiltStickers = new ArrayList<>();

                    // ── 步骤1：处理滤镜特效（LUT/Blend） ──
                    LutResource filterData = data.getGlobalFilter();
                    // Every step compares the incoming data with this.project, which must be
                    // non-null here. It still holds the previously applied template until step 8
                    // replaces it.
                    LutResource oldFilterData = StickerEditor.this.project.getGlobalFilter();
                    if (filterData != null) {
                        boolean filterChanged =
                                filterData.compareTo(oldFilterData) != 0;
                        if (filterChanged) {
                            if (filterData.isHasLut() && !TextUtils.isEmpty(filterData.getLutPath())) {
                                // The background and the photo each get their own lookup target at
                                // target size. Both read the same LUT texture and intensity, and
                                // each target is created once and kept across filter changes.
                                if (StickerEditor.this.backgroundLutTarget == null) {
                                    StickerEditor.this.backgroundLutTarget =
                                            new Target("lookup_filter", StickerEditor.this.targetWidth,
                                                    StickerEditor.this.targetHeight);
                                }
                                if (StickerEditor.this.filterTarget == null) {
                                    StickerEditor.this.filterTarget =
                                            new Target("lookup_filter", StickerEditor.this.targetWidth,
                                                    StickerEditor.this.targetHeight);
                                }
                                // The LUT file is decoded and uploaded only when its path differs.
                                // A change of intensity alone just updates lut_identity below.
                                boolean needNewLut =
                                        oldFilterData == null || !filterData.getLutPath().equals(oldFilterData.getLutPath());
                                if (needNewLut) {
                                    Bitmap lutBitmap = BitmapFactory.decodeFile(filterData.getLutPath());
                                    // -1 means no LUT texture yet. One texture is created on first
                                    // use and re-uploaded in place for each new LUT path.
                                    if (StickerEditor.this.lutTextureId == -1) {
                                        StickerEditor.this.lutTextureId =
                                                TextureHelper.createTexture(new TextureConfig());
                                    }
                                    int texId = StickerEditor.this.lutTextureId;
                                    TextureHelper.uploadBitmap(texId, lutBitmap);
                                    StickerEditor.this.backgroundLutTarget.setParam("lut_texture_id", texId);
                                    StickerEditor.this.filterTarget.setParam("lut_texture_id", texId);
                                }
                                float filterStrength = filterData.getIntensity();
                                StickerEditor.this.filterTarget.setParam("lut_identity", filterStrength);
                                StickerEditor.this.backgroundLutTarget.setParam("lut_identity", filterStrength);
                            } else {
                                // Without a LUT, the lookup targets are cut out. Each photo chain
                                // is cleared and reconnected straight to outputTarget2, plus the
                                // framebuffer target when it exists. photoModel2 also keeps
                                // feeding adjustTarget.
                                if (StickerEditor.this.photoModel != null) {
                                    StickerEditor.this.photoModel.deleteChain();
                                    StickerEditor.this.photoModel.addTarget(StickerEditor.this.outputTarget2);
                                    if (StickerEditor.this.framebufferTarget2 != null) {
                                        StickerEditor.this.photoModel.addTarget(StickerEditor.this.framebufferTarget2);
                                    }
                                }
                                if (StickerEditor.this.photoModel2 != null) {
                                    StickerEditor.this.photoModel2.deleteChain();
                                    StickerEditor.this.photoModel2.addTarget(StickerEditor.this.outputTarget2);
                                    StickerEditor.this.photoModel2.addTarget(StickerEditor.this.adjustTarget);
                                    if (StickerEditor.this.framebufferTarget2 != null) {
                                        StickerEditor.this.photoModel2.addTarget(StickerEditor.this.framebufferTarget2);
                                    }
                                }
                                // outputTarget2 is linked to backgroundTarget2 only while it has
                                // no downstream target, so repeated applies never add that link
                                // twice.
                                if (StickerEditor.this.outputTarget2.nativeGetNextTargetCount() <= 0) {
                                    StickerEditor.this.outputTarget2.addTarget(StickerEditor.this.backgroundTarget2);
                                }
                            }
                            if (filterData.isHasBlend() && !TextUtils.isEmpty(filterData.getBlendPath())) {
                                Bitmap blendBitmap = BitmapFactory.decodeFile(filterData.getBlendPath());
                                if (StickerEditor.this.blendModel == null) {
                                    StickerEditor.this.blendModel = new Model(blendBitmap, new TextureConfig());
                                    // Blend factors and GL blending are set only at creation.
                                    // Later changes swap just the texture, mode and intensity.
                                    StickerEditor.this.blendModel.nativeSetBlend(1, 771);
                                    StickerEditor.this.blendModel.setShaderBlendMode(filterData.getBlendMode());
                                    StickerEditor.this.blendModel.nativeEnableGLBlend(true);
                                    StickerEditor.this.blendModel.addTarget(StickerEditor.this.outputTarget2);
                                    StickerEditor.this.blendModel.setBlendValue(filterData.getIntensity());
                                } else {
                                    StickerEditor.this.blendModel.setTexture(blendBitmap);
                                    StickerEditor.this.blendModel.setShaderBlendMode(filterData.getBlendMode());
                                    StickerEditor.this.blendModel.setBlendValue(filterData.getIntensity());
                                }
                                // blendElement is a hidden geometry holder sized to the blend
                                // bitmap. It is never added to rebuiltStickers, so it never
                                // reaches the controller's list.
                                if (StickerEditor.this.blendElement == null) {
                                    BlankSticker blendSticker =
                                            new BlankSticker(StickerEditor.this.activity, blendBitmap.getWidth(),
                                                    blendBitmap.getHeight());
                                    blendSticker.tag = "global_blend";
                                    blendSticker.content = "global_blend";
                                    StickerEditor.this.modelMap.put("global_blend", StickerEditor.this.blendModel);
                                    StickerEditor.this.blendElement = blendSticker;
                                } else {
                                    StickerEditor.this.blendElement.width = blendBitmap.getWidth();
                                    StickerEditor.this.blendElement.height = blendBitmap.getHeight();
                                }
                            } else if (oldFilterData != null && oldFilterData.isHasBlend() && StickerEditor.this.blendModel != null) {
                                StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.blendModel);
                                StickerEditor.this.blendElement = null;
                                StickerEditor.this.blendModel = null;
                                StickerEditor.this.modelMap.remove("global_blend");
                            }
                        }
                        // Runs on every apply, even when the filter is unchanged, so the blend
                        // layout follows background, canvas and layer changes.
                        if (filterData.isHasBlend() && StickerEditor.this.blendModel != null &&
                                StickerEditor.this.blendElement != null) {
                            BaseSticker el = StickerEditor.this.blendElement;
                            int bgW = StickerEditor.this.canvasWidth;
                            int bgH = StickerEditor.this.canvasHeight;
                            BackgroundResource bgRes = data.getBackground();
                            // Measures the background with inJustDecodeBounds, so no pixels are
                            // decoded, then shrinks it to its proportion the same way step 2 crops
                            // it. Example: 600x1000 at 4:3 gives 600*3 < 1000*4, so the height
                            // becomes 3/4*600 = 450 and the size is 600x450. Both proportion
                            // values must be non-zero.
                            if (bgRes != null && !TextUtils.isEmpty(bgRes.getPath())) {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(bgRes.getPath(), opt);
                                bgW = opt.outWidth;
                                bgH = opt.outHeight;
                                int propX = bgRes.getProportionX();
                                int propY = bgRes.getProportionY();
                                if (bgW * propY < bgH * propX) {
                                    bgH = (int) ((propY / (float) propX) * bgW);
                                } else {
                                    bgW = (int) ((propX / (float) propY) * bgH);
                                }
                            }
                            StickerEditor.layoutFilterBox(filterData, filterData.getBlendFillType(),
                                    StickerEditor.this.canvasWidth,
                                    StickerEditor.this.canvasHeight,
                                    bgW, bgH,
                                    StickerEditor.this.blendElement.width,
                                    StickerEditor.this.blendElement.height);
                            StickerEditor.applyLayerToSticker(filterData, el);

                            float[] blendMatrix = StickerEditor.this.blendModel.getMatrix();
                            StickerEditor.this.applyStickerMatrix(el, blendMatrix, true);
                            StickerEditor.this.blendModel.setMatrix(blendMatrix);
                            el.visible = false;
                        }
                    } else {
                        if (oldFilterData != null && oldFilterData.isHasBlend() &&
                                StickerEditor.this.blendModel != null) {
                            StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.blendModel);
                            StickerEditor.this.blendElement = null;
                            StickerEditor.this.blendModel = null;
                        }
                        // When the filter is removed entirely, the same rewiring takes the lookup
                        // targets out of both photo chains.
                        if (oldFilterData != null && oldFilterData.isHasLut()) {
                            if (StickerEditor.this.photoModel != null) {
                                StickerEditor.this.photoModel.deleteChain();
                                StickerEditor.this.photoModel.addTarget(StickerEditor.this.outputTarget2);
                                if (StickerEditor.this.framebufferTarget2 != null) {
                                    StickerEditor.this.photoModel.addTarget(StickerEditor.this.framebufferTarget2);
                                }
                            }
                            if (StickerEditor.this.photoModel2 != null) {
                                StickerEditor.this.photoModel2.deleteChain();
                                StickerEditor.this.photoModel2.addTarget(StickerEditor.this.outputTarget2);
                                StickerEditor.this.photoModel2.addTarget(StickerEditor.this.adjustTarget);
                                if (StickerEditor.this.framebufferTarget2 != null) {
                                    StickerEditor.this.photoModel2.addTarget(StickerEditor.this.framebufferTarget2);
                                }
                            }
                            if (StickerEditor.this.outputTarget2.nativeGetNextTargetCount() <= 0) {
                                StickerEditor.this.outputTarget2.addTarget(StickerEditor.this.backgroundTarget2);
                            }
                        }
                    }

                    // Decides whether the background and photo chains below pass through the
                    // lookup targets. It checks only for a non-null path; the target null checks
                    // below cover the case where step 1 did not create the targets.
                    boolean hasFilterLut = filterData != null && filterData.isHasLut() &&
                            filterData.getLutPath() != null;

                    // ── 步骤2：处理背景图 ──
                    BackgroundResource bgRes = data.getBackground();
                    BackgroundResource oldBgRes = StickerEditor.this.project.getBackground();
                    if (bgRes != null) {
                        boolean bgChanged = bgRes.compareTo(oldBgRes) != 0;
                        if (bgChanged) {
                            Bitmap bgBitmap = BitmapFactory.decodeFile(bgRes.getPath());
                            int bw = bgBitmap.getWidth();
                            int bh = bgBitmap.getHeight();
                            int px = bgRes.getProportionX();
                            int py = bgRes.getProportionY();
                            // Centre crop to the proportion. Example: 1200x900 at 1:1 gives 1200 >
                            // 900, so the width becomes 900 with xOff = (1200-900)/2 = 150,
                            // keeping columns 150 to 1049. A null decode result throws here and
                            // ends the apply in the outer catch.
                            if (bw * py != bh * px) {
                                if (bw * py < bh * px) {
                                    int newH = (int) ((py / (float) px) * bw);
                                    int yOff = (int) ((bh - newH) / 2f);
                                    bgBitmap = Bitmap.createBitmap(bgBitmap, 0, yOff, bw, newH);
                                } else {
                                    int newW = (int) ((px / (float) py) * bh);
                                    int xOff = (int) ((bw - newW) / 2f);
                                    bgBitmap = Bitmap.createBitmap(bgBitmap, xOff, 0, newW, bh);
                                }
                            }
                            StickerEditor.this.backgroundBitmap = bgBitmap;
                            if (StickerEditor.this.photoModel == null) {
                                StickerEditor.this.photoModel = new Model(bgBitmap, new TextureConfig());
                            } else {
                                StickerEditor.this.photoModel.setTexture(bgBitmap);
                            }
                            float sx;
                            float sy;
                            float fillScale;
                            // Compares aspect ratios without dividing. It is true when the bitmap
                            // is wider relative to the canvas. Example: canvas 1080x1920 and
                            // bitmap 900x1600 give equal products, so the else branch sets sx =
                            // 0.5625 and fillScale = 1920/1080 ≈ 1.778. That gives an X scale of
                            // 1.0 and a Y scale of -1.778. The negative Y term flips the image
                            // vertically.
                            if (StickerEditor.this.canvasHeight * bgBitmap.getWidth() >
                                    StickerEditor.this.canvasWidth * bgBitmap.getHeight()) {
                                sy = 1f * (bgBitmap.getHeight() / (float) bgBitmap.getWidth());
                                sx = 1f;
                                fillScale = 1f;
                            } else {
                                sx = bgBitmap.getWidth() / (float) bgBitmap.getHeight() * 1f;
                                fillScale = StickerEditor.this.canvasHeight * 1f / StickerEditor.this.canvasWidth;
                                sy = 1f;
                            }
                            float[] fillMatrix = {
                                    sx * fillScale, 0.0f, 0.0f, 0.0f,
                                    0.0f, sy * -1f * fillScale, 0.0f, 0.0f,
                                    0.0f, 0.0f, 1f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 1f
                            };
                            StickerEditor.this.photoModel.setMatrix(fillMatrix);

                            // 存储边缘填充区域
                            StickerEditor.computeFitRect(StickerEditor.this.edgePadding,
                                    StickerEditor.this.canvasWidth, StickerEditor.this.canvasHeight,
                                    bgBitmap.getWidth(), bgBitmap.getHeight());
                            // currentBounds follows the background's fitted rect only until the
                            // user has edited. After that, the user's viewport survives background
                            // changes.
                            if (!StickerEditor.this.hasChanges) {
                                System.arraycopy(StickerEditor.this.edgePadding, 0,
                                        StickerEditor.this.currentBounds, 0,
                                        StickerEditor.this.edgePadding.length);
                            }
                            if (StickerEditor.this.backgroundTarget2 != null) {
                                StickerEditor.this.backgroundTarget2.enableScissor(
                                        StickerEditor.this.edgePadding[0], StickerEditor.this.edgePadding[1],
                                        StickerEditor.this.edgePadding[2], StickerEditor.this.edgePadding[3]);
                            }
                            // View.post runs the resize on the UI thread, since this task may run
                            // on the GL thread.
                            StickerEditor.this.maskController.post(
                                    new MaskControllerView$1(StickerEditor.this.maskController,
                                            bgBitmap.getWidth(), bgBitmap.getHeight()));

                            // The same fit as edgePadding, computed against the target size
                            // instead of the canvas size.
                            StickerEditor.computeFitRect(StickerEditor.this.cropRect,
                                    StickerEditor.this.targetWidth, StickerEditor.this.targetHeight,
                                    bgBitmap.getWidth(), bgBitmap.getHeight());
                        }

                        // The chain is rebuilt on every apply, not only when the background
                        // changed, because step 1 may have switched the LUT on or off.
                        // disconnectTarget runs first so outputTarget2 is not linked twice behind
                        // backgroundLutTarget.
                        StickerEditor.this.photoModel.deleteChain();
                        // Created once at canvas size and shared by the background and photo
                        // chains.
                        if (StickerEditor.this.framebufferTarget2 == null) {
                            StickerEditor.this.framebufferTarget2 =
                                    new Target("framebuffer_target", StickerEditor.this.canvasWidth,
                                            StickerEditor.this.canvasHeight);
                            StickerEditor.this.framebufferTarget2.setParam("use_matrix", 1);
                        }
                        if (hasFilterLut && StickerEditor.this.backgroundLutTarget != null) {
                            StickerEditor.this.backgroundLutTarget.disconnectTarget(StickerEditor.this.outputTarget2);
                            StickerEditor.this.photoModel.addTarget(StickerEditor.this.backgroundLutTarget);
                            StickerEditor.this.backgroundLutTarget.addTarget(StickerEditor.this.outputTarget2);
                        } else {
                            StickerEditor.this.photoModel.addTarget(StickerEditor.this.outputTarget2);
                        }
                        if (StickerEditor.this.framebufferTarget2 != null) {
                            StickerEditor.this.photoModel.addTarget(StickerEditor.this.framebufferTarget2);
                        }
                        if (StickerEditor.this.outputTarget2.nativeGetNextTargetCount() <= 0) {
                            StickerEditor.this.outputTarget2.addTarget(StickerEditor.this.backgroundTarget2);
                        }
                    } else if (oldBgRes != null && StickerEditor.this.photoModel != null) {
                        StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.photoModel);
                        StickerEditor.this.photoModel = null;
                    }

                    // ── 步骤3：处理相册照片 ──
                    PhotoLayer photoLayer = data.getPhoto();
                    PhotoLayer oldPhotoLayer = StickerEditor.this.project.getPhoto();
                    if (photoLayer != null) {
                        boolean photoChanged =
                                photoLayer.compareTo(oldPhotoLayer) != 0;
                        if (photoChanged) {
                            boolean isDifferentPath =
                                    oldPhotoLayer == null || TextUtils.isEmpty(oldPhotoLayer.getPath()) ||
                                            !photoLayer.getPath().equals(oldPhotoLayer.getPath());
                            // The texture is reloaded only for a new path, an empty previous path
                            // or a missing model. Position or visibility changes reuse it.
                            if (isDifferentPath || StickerEditor.this.photoModel2 == null) {
                                Bitmap photoBitmap = BitmapFactory.decodeFile(photoLayer.getPath());
                                if (StickerEditor.this.photoModel2 == null) {
                                    StickerEditor.this.photoModel2 = new Model(photoBitmap, new TextureConfig());
                                } else {
                                    StickerEditor.this.photoModel2.setTexture(photoBitmap);
                                }
                                // The layer's float width and height are truncated to int.
                                if (StickerEditor.this.adjustTarget == null) {
                                    StickerEditor.this.adjustTarget =
                                            new Target("framebuffer_target", (int) photoLayer.getWidth(),
                                                    (int) photoLayer.getHeight());
                                } else {
                                    StickerEditor.this.adjustTarget.changedFramebufferSize(
                                            (int) photoLayer.getWidth(), (int) photoLayer.getHeight());
                                }
                            }
                            StickerEditor.this.photoModel2.disable(photoLayer.isVisible() ? 1 : 0);
                        }
                        // The same rebuild for the photo: through filterTarget when a LUT is
                        // active, then the framebuffer target, and always adjustTarget, which is
                        // created together with photoModel2 above.
                        StickerEditor.this.photoModel2.deleteChain();
                        if (hasFilterLut && StickerEditor.this.filterTarget != null) {
                            StickerEditor.this.filterTarget.disconnectTarget(StickerEditor.this.outputTarget2);
                            StickerEditor.this.photoModel2.addTarget(StickerEditor.this.filterTarget);
                            StickerEditor.this.filterTarget.addTarget(StickerEditor.this.outputTarget2);
                        } else {
                            StickerEditor.this.photoModel2.addTarget(StickerEditor.this.outputTarget2);
                        }
                        if (StickerEditor.this.framebufferTarget2 != null) {
                            StickerEditor.this.photoModel2.addTarget(StickerEditor.this.framebufferTarget2);
                        }
                        StickerEditor.this.photoModel2.addTarget(StickerEditor.this.adjustTarget);
                        if (StickerEditor.this.outputTarget2.nativeGetNextTargetCount() <= 0) {
                            StickerEditor.this.outputTarget2.addTarget(StickerEditor.this.backgroundTarget2);
                        }

                        // A fresh sticker is built on each apply; the selection is carried over
                        // later by matching content strings.
                        BlankSticker photoElement =
                                new BlankSticker(StickerEditor.this.activity,
                                        StickerEditor.this.photoModel2.getTextureWidth(),
                                        StickerEditor.this.photoModel2.getTextureHeight());
                        StickerEditor.applyLayerToSticker(photoLayer, photoElement);
                        float[] photoMatrix = StickerEditor.this.photoModel2.getMatrix();
                        StickerEditor.this.applyStickerMatrix(photoElement, photoMatrix, true);
                        StickerEditor.this.photoModel2.setMatrix(photoMatrix);
                        photoElement.scalable = false;
                        photoElement.content = "photo";
                        photoElement.tag = "photo";
                        // The photo is editable only when the background colour is forced or the
                        // background does not use its default colour.
                        photoElement.editable =
                                StickerEditor.this.forceBackgroundColor ||
                                        (bgRes != null && !bgRes.isUseDefaultBgColor());
                        photoElement.movable = false;
                        photoElement.flipped = true;
                        StickerEditor.this.modelMap.put("photo", StickerEditor.this.photoModel2);
                        // A hidden photo is marked selected; a visible one is not.
                        photoElement.selected = !photoLayer.isVisible();
                        rebuiltStickers.add(photoElement);
                    } else if (oldPhotoLayer != null && StickerEditor.this.photoModel2 != null) {
                        StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.photoModel2);
                        StickerEditor.this.photoModel2 = null;
                        StickerEditor.this.modelMap.remove("photo");
                    }

                    // ── 步骤4：同步贴纸、文字、样式文字图层 ──
                    List<StickerLayer> newStickers = data.getStickerList();
                    List<StickerLayer> oldStickers = StickerEditor.this.project.getStickerList();
                    // Each sync appends its rebuilt stickers to rebuiltStickers. The final order
                    // comes from layerKeys later.
                    StickerEditor.this.syncStickers(newStickers, oldStickers, rebuiltStickers);

                    List<TextResource> newTexts = data.getCustomTextList();
                    List<TextResource> oldTexts = StickerEditor.this.project.getCustomTextList();
                    StickerEditor.this.syncStickers(newTexts, oldTexts, rebuiltStickers);

                    List<StyleTextLayer> newStyleTexts = data.getStyleTextList();
                    List<StyleTextLayer> oldStyleTexts = StickerEditor.this.project.getStyleTextList();
                    StickerEditor.this.syncStickers(newStyleTexts, oldStyleTexts, rebuiltStickers);

                    // ── 步骤5：处理边框遮罩 ──
                    SvgResource newMask = data.getBorderMask();
                    SvgResource oldMask = StickerEditor.this.project.getBorderMask();
                    // Mask work needs the listener to render the SVG. If the template has a mask
                    // but there is no listener, control falls to the else-if below, so an existing
                    // mask model is deleted even though the template still has a mask.
                    if (newMask != null && StickerEditor.this.listener != null) {
                        boolean maskChanged =
                                newMask.compareTo(oldMask) != 0;
                        if (maskChanged) {
                            boolean maskPathChanged =
                                    oldMask == null || !newMask.getSvgPath().equals(oldMask.getSvgPath());
                            if (maskPathChanged || StickerEditor.this.maskModel == null) {
                                Bitmap maskBitmap;
                                // The rendered SVG is cached. The first time, the listener renders
                                // it, the bitmap is saved to a file, and the path is written back
                                // into newMask, which belongs to data. Later applies decode that
                                // file instead.
                                if (!TextUtils.isEmpty(newMask.getSavePath())) {
                                    maskBitmap = BitmapFactory.decodeFile(newMask.getSavePath());
                                } else {
                                    maskBitmap =
                                            StickerEditor.this.listener.loadBitmap(newMask.getSvgPath());
                                    String savePath =
                                            StickerEditor.this.saveBitmapToFile(
                                                    maskBitmap, true, true, false);
                                    newMask.setSavePath(savePath);
                                }
                                // If no bitmap loads, no mask model is created and the mask block
                                // below is skipped.
                                if (maskBitmap != null) {
                                    if (StickerEditor.this.maskModel == null) {
                                        StickerEditor.this.maskModel = new Model(maskBitmap, new TextureConfig());
                                        // The Y scale is the canvas aspect, negated to flip:
                                        // 1080x1920 gives -1920/1080 ≈ -1.778.
                                        float maskMatrixY = -1.0f * StickerEditor.this.canvasHeight / StickerEditor.this.canvasWidth;
                                        StickerEditor.this.maskModel.setMatrix(new float[]{
                                                1.0f, 0.0f, 0.0f, 0.0f,
                                                0.0f, maskMatrixY, 0.0f, 0.0f,
                                                0.0f, 0.0f, 1.0f, 0.0f,
                                                0.0f, 0.0f, 0.0f, 1.0f
                                        });
                                        StickerEditor.this.maskModel.nativeSetBlendWithAlpha(770, 771, 1, 1);
                                        StickerEditor.this.maskModel.setShaderBlendMode(1);
                                        StickerEditor.this.maskModel.nativeSetPrevMultiply(false);
                                        // Chain: maskModel → borderMaskTarget → outputTarget2. The
                                        // border target is created only with maskModel and cleared
                                        // with it.
                                        StickerEditor.this.borderMaskTarget =
                                                new Target("border_mask_filter",
                                                        StickerEditor.this.targetWidth,
                                                        StickerEditor.this.targetHeight);
                                        StickerEditor.this.maskModel.addTarget(
                                                StickerEditor.this.borderMaskTarget);
                                        StickerEditor.this.borderMaskTarget.addTarget(
                                                StickerEditor.this.outputTarget2);
                                    } else {
                                        StickerEditor.this.maskModel.setTexture(maskBitmap);
                                    }
                                }
                            }
                        }
                        if (StickerEditor.this.maskModel != null) {
                            BaseSticker maskElement = newMask.getElement();
                            StickerEditor.applyLayerToSticker(newMask, maskElement);
                            float[] maskMatrix = StickerEditor.this.maskModel.getMatrix();
                            StickerEditor.this.applyStickerMatrix(maskElement, maskMatrix, true);
                            // After the sticker transform is applied, elements 5 and 13 are
                            // negated to mirror the vertical terms for mask_matrix. This method
                            // passes the result only to the target parameter and does not call
                            // setMatrix with it.
                            maskMatrix[5] = -maskMatrix[5];
                            maskMatrix[13] = -maskMatrix[13];
                            StickerEditor.this.borderMaskTarget.setParam("mask_matrix", maskMatrix);
                            StickerEditor.this.borderMaskTarget.setParam("mask_user_color", newMask.getColor());
                            // getElement must return a BlankSticker. Any other type throws and
                            // ends the apply in the outer catch.
                            StickerEditor.this.borderElement = (BlankSticker) maskElement;
                            StickerEditor.this.modelMap.put("border_mask", StickerEditor.this.maskModel);
                            maskElement.scalable = false;
                            rebuiltStickers.add(maskElement);
                            StickerEditor.this.maskModel.disable(newMask.isVisible() ? 1 : 0);
                            maskElement.selected = !newMask.isVisible();
                        }
                    } else if (oldMask != null && StickerEditor.this.maskModel != null) {
                        StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.maskModel);
                        StickerEditor.this.maskModel = null;
                        StickerEditor.this.borderMaskTarget = null;
                        StickerEditor.this.borderElement = null;
                        StickerEditor.this.modelMap.remove("border_mask");
                    }

                    // ── 步骤6：同步颜色图层（着色滤镜） ──
                    List<ColorResource> newColorLayers = data.getColorLayerList();
                    List<ColorResource> oldColorLayers = StickerEditor.this.project.getColorLayerList();
                    StickerEditor.this.syncColorFilters(newColorLayers, oldColorLayers);

                    // ── 步骤7：按 layerKeys 顺序组装 Model 列表 ──
                    List<Model> orderedModels = new ArrayList<>();
                    List<String> newLayerKeys = data.getLayerKeyList();
                    // Only keys with a known name or prefix contribute a model. Sticker, text and
                    // style-text keys must also appear in their list in data, so a model left in
                    // modelMap without a matching layer is not rendered. The checks run in this
                    // order, so a "sticker" or "paint" key is never looked up as text.
                    for (String key : newLayerKeys) {
                        if ("bg".equals(key)) {
                            if (StickerEditor.this.photoModel != null) {
                                orderedModels.add(StickerEditor.this.photoModel);
                            }
                        } else if ("photo".equals(key)) {
                            if (StickerEditor.this.photoModel2 != null) {
                                orderedModels.add(StickerEditor.this.photoModel2);
                            }
                        } else if (key.startsWith("sticker") || key.startsWith("paint")) {
                            for (StickerLayer sl : data.getStickerList()) {
                                if (key.equals(sl.getKey())) {
                                    Model m = StickerEditor.this.modelMap.get(key);
                                    if (m != null) {
                                        orderedModels.add(m);
                                    }
                                    break;
                                }
                            }
                        } else if (key.startsWith("color_layer")) {
                            for (ColorResource cl : data.getColorLayerList()) {
                                if (key.equals(cl.getKey())) {
                                    Pair<Model, Target> pair = StickerEditor.this.colorFilterModels.get(key);
                                    // colorFilterModels must have an entry for every colour layer
                                    // key found in both layerKeys and the colour list. A missing
                                    // entry leaves pair null, and the exception ends the whole
                                    // apply in the outer catch.
                                    orderedModels.add(pair.first);
                                    break;
                                }
                            }
                        } else if (key.equals("border_mask")) {
                            if (StickerEditor.this.maskModel != null) {
                                orderedModels.add(StickerEditor.this.maskModel);
                            }
                        } else if (key.startsWith("custom_text")) {
                            for (StickerLayer tl : data.getCustomTextList()) {
                                if (key.equals(tl.getKey())) {
                                    Model m = StickerEditor.this.modelMap.get(key);
                                    if (m != null) {
                                        orderedModels.add(m);
                                    }
                                    break;
                                }
                            }
                        } else if (key.startsWith("style_text")) {
                            for (StickerLayer stl : data.getStyleTextList()) {
                                if (key.equals(stl.getKey())) {
                                    Model m = StickerEditor.this.modelMap.get(key);
                                    if (m != null) {
                                        orderedModels.add(m);
                                    }
                                    break;
                                }
                            }
                        } else if ("global_blend".equals(key)) {
                            if (StickerEditor.this.blendModel != null) {
                                orderedModels.add(StickerEditor.this.blendModel);
                            }
                        }
                    }

                    // 按 layerKeys 顺序重排贴纸列表（用于选择控制器）
                    List<BaseSticker> sortedStickers = new ArrayList<>();
                    // Stickers whose content matches no key are dropped, and a key listed twice
                    // adds its sticker twice. Empty keys match nothing.
                    for (String key : newLayerKeys) {
                        for (BaseSticker sticker : rebuiltStickers) {
                            if (!TextUtils.isEmpty(key) && key.equals(sticker.content)) {
                                sortedStickers.add(sticker);
                            }
                        }
                    }

                    // Replaced with the applied order once the model list is built.
                    StickerEditor.this.layerKeys.clear();
                    StickerEditor.this.layerKeys.addAll(newLayerKeys);

                    // ── 步骤8：更新渲染引擎和 UI ──
                    StickerEditor.this.glEngine.setModels(orderedModels);
                    // The old project stays in place until every step has compared against it. If
                    // any step throws, the catch leaves project unchanged, so the next call
                    // compares against the same old state and redoes the work.
                    StickerEditor.this.project = data;
                    StickerEditor.this.glEngine.requestRenderOnCurrentThread();

                    // Read before the list is replaced, so the previous selection can be matched
                    // by content.
                    BaseSticker currentSticker =
                            StickerEditor.this.maskController.getCurrentSticker();
                    List<BaseSticker> newStickerList =
                            StickerEditor.this.maskController.getStickerMaskElements();
                    // The controller's list is refilled in place on this thread; the lambda below
                    // restores the selection later on the UI thread.
                    newStickerList.clear();
                    newStickerList.addAll(sortedStickers);
                    StickerEditor.this.activity.runOnUiThread(
                            () -> {
                                // 选择目标图层
                                String layerToSelect = focusKey;
                                // With keepCurrentSelection, no focusKey and a photo that has a
                                // path, the photo is selected. Otherwise the previous sticker is
                                // looked up by content.
                                if (keepCurrentSelection && focusKey == null && photoLayer != null && photoLayer.getPath() != null) {
                                    layerToSelect = "photo";
                                    if (StickerEditor.this.photoModel2 != null) {
                                        StickerEditor.this.maskController.setCurrentSticker(
                                                StickerEditor.this.findElementByModel(StickerEditor.this.photoModel2));
                                    }
                                } else if (currentSticker != null) {
                                    // A sticker with null content throws here. The exception is
                                    // swallowed and the selection is left as it was.
                                    try {
                                        for (BaseSticker s : newStickerList) {
                                            if (s.content.equals(currentSticker.content)) {
                                                StickerEditor.this.maskController.setCurrentSticker(s);
                                                break;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (StickerEditor.this.listener != null) {
                                    StickerEditor.this.listener.setViewport(StickerEditor.this.currentBounds);
                                    StickerEditor.this.listener.saveLayerBitmap(StickerEditor.this.project,
                                            layerToSelect, StickerEditor.this.backgroundBitmap);
                                }
                                StickerEditor.this.maskController.invalidate();
                                // Pairs with notifyChanged at the start. On failure the catch
                                // below sends it instead, from the worker thread rather than the
                                // UI thread.
                                if (notifyChanged && StickerEditor.this.listener != null) {
                                    StickerEditor.this.listener.onRenderFinished();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (notifyChanged && StickerEditor.this.listener != null) {
                        StickerEditor.this.listener.onRenderFinished();
                    }
                }
            }
        };
        // runOnCurrentThread runs the whole apply synchronously on the caller's thread; otherwise
        // it is queued on the GL engine.
        if (runOnCurrentThread) {
            task.run();
        } else {
            this.glEngine.queueEvent(task, true);
        }
    }
}
