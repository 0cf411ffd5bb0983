package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.Pair;
import android.view.TextureView;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.data.AdjustParam;
import com.belribex.belribex.data.AdjustParams;
import com.belribex.belribex.data.ExportConfig;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connects the editor views to one GLEngine and keeps the render graph of models and targets for
 * the photo, background, stickers and masks. All GL-side state is dropped in reset() when the
 * surface is destroyed.
 */
public final class StickerEditor {
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public GLEngine glEngine;
    BlankSticker blendElement;
    public HashMap<String, AdjustParam> filters;
    Target thumbnailTarget;
    Target maskPreviewTarget;
    Target stickerTarget;
    Target eraserTarget;
    Target outputTarget;
    Target overlayTarget2;
    Target borderTarget;
    Target photoTarget2;
    Target photoTarget3;
    Target blendTarget2;
    public Activity activity;
    public MaskControllerView maskController;
    Target auxTarget;
    Bitmap sourceBitmap;
    String currentId;
    Paint paint;
    public boolean callbackEnabled;
    public ProjectTemplate project;
    public ProjectTemplate workingProject;
    private TextureView textureView;
    public EraserView eraserView;
    private Matrix drawMatrix;
    Target previewTarget;
    public EraserView stickerEraserView;
    Target adjustTarget;
    Target backgroundTarget2;
    Target photoAdjustTarget;
    Target backgroundLutTarget;
    Target blendTarget;
    Target overlayTarget;
    AdjustParams maskData;
    Target borderMaskTarget;
    LutResource blendInfo;
    Target photoTarget;
    Target outputTarget2;
    Target backgroundTarget;
    boolean eraserDirty;
    Target framebufferTarget2;
    Target framebufferTarget;
    Model photoModel;
    Target blurTarget;
    Model photoModel2;
    Model photoModel3;
    Model maskModel;
    Model blendModel;
    boolean needsRefresh;
    BlankSticker borderElement;
    Model backgroundModel;
    Target framebufferTarget3;
    Bitmap eraserMask;
    Bitmap stickerMask;
    Bitmap backgroundBitmap;
    Model activeModel = null;
    /**
     * Each value pairs a color layer model with its target. The targets are moved between
     * outputTarget2 and backgroundTarget2 when a gesture starts and ends.
     */
    HashMap<String, Pair<Model, Target>> colorFilterModels = new HashMap<>();
    /**
     * Transparent filter targets, created on demand, one per overlay sticker model. They are
     * reused across gestures and cleared in reset().
     */
    HashMap<Model, Target> modelTargets = new HashMap<>();
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public String snapshotKey = null;
    String outputPath = null;
    Point canvasPoint = new Point();
    float zoom = 0.0F;
    /**
     * Index fields use -1 for "none". reset() sets them back to -1.
     */
    int selectedIndex = -1;
    int lutTextureId = -1;
    int selectedIndex2 = -1;
    Bitmap eraserBitmap = null;
    int photoIndex = -1;
    int backgroundIndex = -1;
    public boolean editingSticker2 = false;
    boolean hasStickerErase = false;
    boolean hasEraserEdit = false;
    public boolean pendingSticker = false;
    int pendingIndex = -1;
    int lastIndex = -1;
    boolean framebufferReady = false;
    int canvasWidth = 0;
    int canvasHeight = 0;
    int targetWidth = 0;
    int targetHeight = 0;
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    int[] currentBounds = new int[4];
    int[] edgePadding = new int[4];
    int[] cropRect = new int[4];
    boolean forceBackgroundColor = false;
    int modeIndex = 0;
    List<String> keyList = new ArrayList<>();
    List<ProjectTemplate> projectList = new ArrayList<>();
    /**
     * Clears no flags and sets flags 3, which is ANTI_ALIAS_FLAG (1) plus FILTER_BITMAP_FLAG (2).
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    HashMap<String, Model> modelMap = new HashMap<>();
    public boolean hasChanges = false;
    public boolean editingSticker = false;
    public boolean eraserMode = false;
    int savedBlendMode = 1;
    HashMap<Integer, Integer> indexMap = new HashMap<>();
    public boolean dataChanged = false;
    ExportConfig exportConfig;
    EditCallback listener;

    /**
     * Opens the editor on a bitmap. The photo is loaded on the first size change after the GL
     * surface is created.
     */
    public StickerEditor(Activity activity, Bitmap bitmap, BackgroundResource background, ExportConfig config, EditCallback callback) {
        this.exportConfig = config;
        this.listener = callback;
        bindViews(activity, new GLEngine.RenderCallback() {

            @Override
            public final void onCreated() {
                // Marks that the next onSizeChanged is the first one for this surface, so the
                // content is loaded only then.
                framebufferReady = true;
            }

            @Override
            public final void onSizeChanged(int width, int height) {
                canvasWidth = width;
                canvasHeight = height;
                if (backgroundTarget2 != null) {
                    backgroundTarget2.changedFramebufferSize(width, height);
                }
                if (framebufferTarget2 != null) {
                    framebufferTarget2.changedFramebufferSize(width, height);
                }
                // Output size keeps the canvas aspect ratio with one side set to maxSize
                float canvasAspect = (float) width / height;
                int maxSize = exportConfig.getMaxSize();
                // Limit-min-side sets the shorter side to maxSize. For 1080x1920 with maxSize
                // 1080, the aspect is 0.5625, giving 1080x1920. Otherwise the longer side gets
                // maxSize, giving 607x1080. A square canvas gives maxSize x maxSize in both
                // branches.
                if (exportConfig.isLimitMinSide()) {
                    targetWidth = width < height ? maxSize : (int) (maxSize * canvasAspect);
                    targetHeight = width <= height ? (int) (maxSize / canvasAspect) : maxSize;
                } else {
                    targetWidth = width > height ? maxSize : (int) (maxSize * canvasAspect);
                    targetHeight = width >= height ? (int) (maxSize / canvasAspect) : maxSize;
                }
                // Loads once per surface creation. Later size changes only resize the framebuffers
                // and recompute the output size.
                if (framebufferReady) {
                    if (listener != null) {
                        // Selection is cleared before the new content replaces the elements.
                        listener.clearSelection();
                    }
                    loadPhoto(bitmap, background);
                    framebufferReady = false;
                }
            }

            @Override
            public final void onDestroyed() {
                reset();
            }
        });
    }

    /**
     * Opens the editor on a saved project. The background color is always forced, and the template
     * is restored on the first size change after creation.
     */
    public StickerEditor(Activity activity, ProjectTemplate projectTemplate, String str, ExportConfig config, EditCallback callback) {
        forceBackgroundColor = true;
        this.exportConfig = config;
        this.listener = callback;
        bindViews(activity, new GLEngine.RenderCallback() {

            @Override
            public final void onCreated() {
                framebufferReady = true;
            }

            @Override
            public final void onSizeChanged(int width, int height) {
                canvasWidth = width;
                canvasHeight = height;
                if (backgroundTarget2 != null) {
                    backgroundTarget2.changedFramebufferSize(width, height);
                }
                if (framebufferTarget2 != null) {
                    framebufferTarget2.changedFramebufferSize(width, height);
                }
                // Output size keeps the canvas aspect ratio with one side set to maxSize
                float canvasAspect = (float) width / height;
                int maxSize = exportConfig.getMaxSize();
                if (exportConfig.isLimitMinSide()) {
                    targetWidth = width < height ? maxSize : (int) (maxSize * canvasAspect);
                    targetHeight = width <= height ? (int) (maxSize / canvasAspect) : maxSize;
                } else {
                    targetWidth = width > height ? maxSize : (int) (maxSize * canvasAspect);
                    targetHeight = width >= height ? (int) (maxSize / canvasAspect) : maxSize;
                }
                if (framebufferReady) {
                    if (listener != null) {
                        listener.clearSelection();
                    }
                    restoreState(projectTemplate, str);
                    framebufferReady = false;
                }
            }

            @Override
            public final void onDestroyed() {
                reset();
            }
        });
    }

    /**
     * Runs when the GL surface is destroyed. All models, targets and caches tied to it are
     * dropped. glEngine, the bound views, listener and exportConfig are kept.
     */
    final void reset() {
        modelMap.clear();
        backgroundTarget2 = null;
        backgroundLutTarget = null;
        overlayTarget = null;
        borderMaskTarget = null;
        photoTarget = null;
        outputTarget2 = null;
        backgroundTarget = null;
        framebufferTarget2 = null;
        framebufferTarget = null;
        photoModel = null;
        photoModel2 = null;
        maskModel = null;
        blendModel = null;
        activeModel = null;
        backgroundModel = null;
        modelTargets.clear();
        blurTarget = null;
        framebufferTarget3 = null;
        photoIndex = -1;
        backgroundIndex = -1;
        editingSticker2 = false;
        hasStickerErase = false;
        hasEraserEdit = false;
        pendingSticker = false;
        colorFilterModels.clear();
        savedBlendMode = 1;
        indexMap.clear();
        bitmapCache.clear();
        snapshotKey = null;
        outputPath = null;
        previewTarget = null;
        auxTarget = null;
        photoAdjustTarget = null;
        adjustTarget = null;
        photoModel3 = null;
        blendTarget = null;
        blendInfo = null;
        maskData = null;
        zoom = 0.0F;
        selectedIndex2 = -1;
        eraserBitmap = null;
        eraserDirty = false;
        selectedIndex = -1;
        lutTextureId = -1;
        filters = null;
        thumbnailTarget = null;
        maskPreviewTarget = null;
        stickerTarget = null;
        eraserTarget = null;
        outputTarget = null;
        overlayTarget2 = null;
        borderTarget = null;
        photoTarget2 = null;
        photoTarget3 = null;
        blendTarget2 = null;
        pendingIndex = -1;
        lastIndex = -1;
        pendingSticker = false;
        callbackEnabled = false;
        hasChanges = false;
        eraserMode = false;
        editingSticker = false;
        workingProject = null;
        // The eraser views are only touched on the UI thread, and only while the activity is
        // neither finishing nor destroyed.
        if (!(this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed())) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    // editingSticker2 was already cleared above, so false is passed here.
                    updateEraserVisibility(editingSticker2, false);
                    eraserView.clear();
                    stickerEraserView.clear();
                }
            });
        }
        // Nothing is done when no project exists. Null entries in the layer lists are skipped.
        if (this.project != null) {
            // Keep the project layout but drop the resource references
            this.project = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
            if (this.project.getBackground() != null) {
                this.project.getBackground().setPath("");
            }
            if (this.project.getPhoto() != null) {
                this.project.getPhoto().setPath("");
            }
            if (this.project.getGlobalFilter() != null) {
                this.project.getGlobalFilter().setId("");
            }
            if (this.project.getBorderMask() != null) {
                this.project.getBorderMask().setSvgPath("");
            }
            if (this.project.getStickerList() != null) {
                for (StickerLayer stickerLayer : this.project.getStickerList()) {
                    if (stickerLayer != null) {
                        stickerLayer.setPath("");
                    }
                }
            }
            if (this.project.getCustomTextList() != null) {
                for (TextResource textResource : this.project.getCustomTextList()) {
                    if (textResource != null) {
                        textResource.setPath("");
                    }
                }
            }
            if (this.project.getStyleTextList() != null) {
                for (StyleTextLayer styleTextLayer : this.project.getStyleTextList()) {
                    if (styleTextLayer != null) {
                        styleTextLayer.setPath("");
                    }
                }
            }
            if (this.project.getColorLayerList() != null) {
                for (ColorResource colorResource : this.project.getColorLayerList()) {
                    if (colorResource != null) {
                        colorResource.setColor(null);
                    }
                }
            }
        }
    }

    /**
     * All four views must exist in the activity layout. A missing view would fail when its
     * callback is set below.
     */
    private void bindViews(Activity activity, GLEngine.RenderCallback renderCallback) {
        this.activity = activity;
        this.textureView = (TextureView) activity.findViewById(R.id.view_texture);
        this.maskController = (MaskControllerView) activity.findViewById(R.id.view_mask);
        this.eraserView = (EraserView) activity.findViewById(R.id.view_eraser);
        this.stickerEraserView = (EraserView) activity.findViewById(R.id.view_sticker_eraser);
        this.glEngine = new GLEngine(this.textureView, null);
        this.maskController.setOnMaskElementOperationCallback(new MaskControllerView.OnMaskElementOperationCallback() {

            @Override
            public final void onElementClicked(MaskControllerView maskControllerView, BaseSticker baseSticker, boolean isSelected) {
                // On deselect, the element whose model is photoModel2 becomes current again if
                // switching is allowed. If several match, the last one wins.
                if (!isSelected) {
                    if (maskControllerView.canChangeSticker) {
                        for (BaseSticker baseSticker2 : maskControllerView.getStickerMaskElements()) {
                            if (baseSticker2 != null) {
                                Model modelFromSticker = StickerEditor.this.modelMap.get(baseSticker2.content);
                                if (modelFromSticker != null && modelFromSticker == StickerEditor.this.photoModel2) {
                                    maskControllerView.setCurrentSticker(baseSticker2);
                                }
                            }
                        }
                    }
                    // Border and icon are hidden while a sticker is pending, and shown again on
                    // selection.
                    if (StickerEditor.this.pendingSticker) {
                        maskControllerView.setShowBorderAndIcon(false);
                    }
                } else {
                    StickerEditor.this.updateButtonMaskConfig(baseSticker, false);
                    if (StickerEditor.this.pendingSticker) {
                        maskControllerView.setShowBorderAndIcon(true);
                    }
                }
                if (baseSticker != null) {
                    StickerEditor.this.notifyElementSelected(baseSticker);
                }
            }

            @Override
            public final void onElementRemoved(MaskControllerView maskControllerView, BaseSticker baseSticker) {
                maskController.setCanChangeSticker(true);
                maskControllerView.setLocked(false);
                // Only elements that have a model are deselected. Others just unlock the
                // controller.
                if (baseSticker != null && modelMap.get(baseSticker.content) != null) {
                    deselectAndRefresh(baseSticker.content);
                }
            }

            @Override
            public final void onElementChanged(BaseSticker baseSticker) {
                if (baseSticker != null) {
                    // Elements without a model are ignored entirely.
                    final Model modelFromSticker = modelMap.get(baseSticker.content);
                    if (modelFromSticker != null) {
                        syncStickerElements();
                        // For the mask model, the moved matrix goes to borderMaskTarget as its
                        // mask_matrix and is not written back to the model. The early return skips
                        // the generic path below.
                        if (modelFromSticker == maskModel && borderMaskTarget != null) {
                            glEngine.queueEvent(new Runnable() {

                                @Override
                                public final void run() {
                                    float[] array = modelFromSticker.getMatrix();
                                    applyStickerMatrix(baseSticker, array, true);
                                    // The mask texture is flipped vertically
                                    array[5] = -array[5];
                                    array[13] = -array[13];
                                    borderMaskTarget.setParam("mask_matrix", array);
                                    glEngine.requestRenderOnCurrentThread();
                                }
                            }, true);
                            return;
                        }
                        glEngine.queueEvent(new Runnable() {

                            @Override
                            public final void run() {
                                float[] array = modelFromSticker.getMatrix();
                                applyStickerMatrix(baseSticker, array, true);
                                modelFromSticker.setMatrix(array);
                                // When the active model moves, the blend overlay in photoModel3 is
                                // refitted to the photo. A copy of blendInfo is used, so the
                                // stored blend settings are not changed here.
                                if (modelFromSticker == activeModel && StickerEditor.this.photoModel3 != null && blendInfo != null) {
                                    LutResource lutResource = new LutResource(blendInfo);
                                    StickerEditor.applyBlendFill(lutResource, project.getPhoto(), lutResource.getBlendFillType(), photoModel3.getTextureWidth(), photoModel3.getTextureHeight());
                                    BlankSticker blankSticker = new BlankSticker(activity, photoModel3.getTextureWidth(), photoModel3.getTextureHeight());
                                    StickerEditor.bindBlendElement(lutResource, blankSticker);
                                    float[] fArr = photoModel3.getMatrix();
                                    applyStickerMatrix(blankSticker, fArr, false);
                                    photoModel3.setMatrix(fArr);
                                }
                            }
                        }, false);
                        glEngine.requestRender();
                    }
                }
            }

            @Override
            public final void onElementDoubleClicked(BaseSticker baseSticker) {
                // Double clicks on the photo element and the mask element are ignored.
                if (baseSticker != findElementByModel(StickerEditor.this.photoModel2) && baseSticker != findElementByModel(StickerEditor.this.maskModel)) {
                    if ((baseSticker instanceof TextSticker) || (baseSticker instanceof StyleTextElement)) {
                        // Text elements go to the listener when callbacks are enabled. Otherwise
                        // they are edited on the GL thread.
                        if (callbackEnabled) {
                            if (listener != null) {
                                listener.selectLayer(baseSticker);
                            }
                        } else {
                            StickerEditor editor = StickerEditor.this;
                            editor.glEngine.queueEvent(new ElementEditTask(editor, baseSticker.content, false), true);
                        }
                    } else if ((baseSticker instanceof BlankSticker) && !pendingSticker) {
                        StickerEditor editor2 = StickerEditor.this;
                        editor2.glEngine.queueEvent(new ElementEditTask(editor2, baseSticker.content, false), true);
                    }
                }
            }

            // Reconnects the sticker chains to backgroundTarget2 with GL blending on
            @Override
            public final void onOperationStart() {
                if (outputTarget2 != null && !editingSticker) {
                    glEngine.queueEvent(new Runnable() {

                        @Override
                        public final void run() {
                            // Each chain is deleted before it is rebuilt, so repeated gestures do
                            // not stack duplicate links. photoModel2 is never rewired here.
                            for (BaseSticker baseSticker : maskController.getStickerMaskElements()) {
                                if (baseSticker != null) {
                                    Model modelFromSticker = modelMap.get(baseSticker.content);
                                    if (modelFromSticker != null && modelFromSticker != photoModel2) {
                                        modelFromSticker.deleteChain();
                                        if (maskModel == null || borderMaskTarget == null || modelFromSticker != maskModel) {
                                            BaseSticker baseSticker2 = maskController.getCurrentSticker();
                                            // Only the current overlay sticker, after a sticker
                                            // erase, goes through blurTarget. blurTarget then
                                            // feeds both the sticker's target and
                                            // framebufferTarget3.
                                            if (hasStickerErase && isStickerOverlay(baseSticker) && blurTarget != null && framebufferTarget3 != null && baseSticker2 == baseSticker) {
                                                Target targetForModel = getTargetForModel(modelFromSticker);
                                                modelFromSticker.addTarget(blurTarget);
                                                blurTarget.addTarget(targetForModel);
                                                blurTarget.addTarget(framebufferTarget3);
                                                targetForModel.addTarget(backgroundTarget2);
                                            } else if (isStickerOverlay(baseSticker)) {
                                                Target target2 = modelTargets.get(modelFromSticker);
                                                // The transparent filter is sized to the model
                                                // texture on first use and then cached.
                                                if (target2 == null) {
                                                    target2 = new Target("transparent_filter", modelFromSticker.getTextureWidth(), modelFromSticker.getTextureHeight());
                                                    modelTargets.put(modelFromSticker, target2);
                                                }
                                                modelFromSticker.addTarget(target2);
                                                target2.addTarget(backgroundTarget2);
                                            } else {
                                                modelFromSticker.addTarget(backgroundTarget2);
                                            }
                                        } else {
                                            modelFromSticker.addTarget(borderMaskTarget);
                                            borderMaskTarget.addTarget(backgroundTarget2);
                                        }
                                        // GL blending stays on only for the duration of the
                                        // gesture. onOperationEnd turns it off again.
                                        modelFromSticker.nativeEnableGLBlend(true);
                                    }
                                }
                            }
                            // Both directions are disconnected before relinking, so a color target
                            // ends up attached only to backgroundTarget2.
                            for (Pair<Model, Target> next : colorFilterModels.values()) {
                                if (!(next == null || next.first == null || next.second == null)) {
                                    outputTarget2.disconnectTarget((Target) next.second);
                                    ((Target) next.second).disconnectTarget(outputTarget2);
                                    ((Target) next.second).addTarget(backgroundTarget2);
                                }
                            }
                            glEngine.requestRenderOnCurrentThread();
                        }
                    }, true);
                }
            }

            // Reconnects the sticker chains back to outputTarget2 with GL blending off
            @Override
            public final void onOperationEnd() {
                if (outputTarget2 != null && !editingSticker) {
                    glEngine.queueEvent(new Runnable() {

                        @Override
                        public final void run() {
                            // This mirrors onOperationStart link for link, with outputTarget2 in
                            // place of backgroundTarget2.
                            for (BaseSticker baseSticker : maskController.getStickerMaskElements()) {
                                if (baseSticker != null) {
                                    Model modelFromSticker = modelMap.get(baseSticker.content);
                                    if (modelFromSticker != null && modelFromSticker != photoModel2) {
                                        modelFromSticker.deleteChain();
                                        if (maskModel == null || borderMaskTarget == null || modelFromSticker != maskModel) {
                                            BaseSticker baseSticker2 = maskController.getCurrentSticker();
                                            if (hasStickerErase && isStickerOverlay(baseSticker) && blurTarget != null && framebufferTarget3 != null && baseSticker == baseSticker2) {
                                                Target targetForModel = getTargetForModel(modelFromSticker);
                                                modelFromSticker.addTarget(blurTarget);
                                                blurTarget.addTarget(targetForModel);
                                                targetForModel.addTarget(outputTarget2);
                                                blurTarget.addTarget(framebufferTarget3);
                                            } else if (isStickerOverlay(baseSticker)) {
                                                Target targetForModel2 = getTargetForModel(modelFromSticker);
                                                modelFromSticker.addTarget(targetForModel2);
                                                targetForModel2.addTarget(outputTarget2);
                                            } else {
                                                modelFromSticker.addTarget(outputTarget2);
                                            }
                                        } else {
                                            modelFromSticker.addTarget(borderMaskTarget);
                                            borderMaskTarget.addTarget(outputTarget2);
                                        }
                                        modelFromSticker.nativeEnableGLBlend(false);
                                    }
                                }
                            }
                            // Color targets leave backgroundTarget2 and are attached to
                            // outputTarget2 again.
                            for (Pair<Model, Target> next : colorFilterModels.values()) {
                                if (!(next == null || next.first == null || next.second == null)) {
                                    backgroundTarget2.disconnectTarget((Target) next.second);
                                    ((Target) next.second).disconnectTarget(backgroundTarget2);
                                    ((Target) next.second).addTarget(outputTarget2);
                                }
                            }
                            glEngine.requestRenderOnCurrentThread();
                        }
                    }, true);
                }
            }
        });
        this.eraserView.setCallback(new EraserView.EraserCallback() {

            @Override
            public final void onBitmapChanged(Bitmap bitmap) {
                // The bitmap and the dirty flag are set before the task is queued, so the GL task
                // sees this stroke.
                eraserBitmap = bitmap;
                eraserDirty = true;
                StickerEditor editor = StickerEditor.this;
                // The current blendInfo and maskData references are captured now. A later
                // reassignment of either field does not affect this task.
                LutResource lutResource = blendInfo;
                AdjustParams adjustParams = maskData;
                editor.glEngine.queueEvent(new ApplyEraserMaskTask(editor, lutResource, adjustParams), true);
            }

            @Override
            public final void onHistoryChanged(boolean canUndo, boolean canRedo) {
                if (StickerEditor.this.listener != null) {
                    // false marks the photo eraser history. The sticker eraser reports true.
                    StickerEditor.this.listener.refreshEditor(false, canUndo, canRedo);
                }
            }
        });
        this.stickerEraserView.setCallback(new EraserView.EraserCallback() {

            @Override
            public final void onBitmapChanged(Bitmap bitmap) {
                // From now on, gestures route the current overlay sticker through blurTarget.
                hasStickerErase = true;
                eraserMask = bitmap;
                StickerEditor editor = StickerEditor.this;
                editor.glEngine.queueEvent(new ApplyStickerMaskTask(editor), true);
            }

            @Override
            public final void onHistoryChanged(boolean canUndo, boolean canRedo) {
                if (StickerEditor.this.listener != null) {
                    StickerEditor.this.listener.refreshEditor(true, canUndo, canRedo);
                }
            }
        });
        // The render callback is attached only after all view callbacks are in place.
        this.glEngine.setCallback(renderCallback);
        this.glEngine.setRenderMode(0);
        clearCacheFiles();
    }

}
