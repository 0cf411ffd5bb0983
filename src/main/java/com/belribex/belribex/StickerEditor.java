/*
 * Keeps an image-editing scene built on a GL render graph in step with a ProjectTemplate. The
 * template holds a background, a photo, a global filter, image and paint stickers, text layers,
 * color layers and a border mask. applyProject compares a new template with the current project
 * part by part, then creates, updates or deletes Models and links each one through filter Targets
 * into outputTarget, which feeds screenTarget. Most editing methods copy the project, change the
 * copy and pass it to applyProject, usually on the GL thread through glEngine.queueEvent.
 * pushHistory keeps copies in a bounded undo list. Gesture callbacks from the mask controller turn
 * element moves into GL matrices, and the inner Runnable classes rebuild one model's chain for
 * filter, blur, blend and eraser previews before saving the result to a file.
 */
package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import com.belribex.belribex.data.AdjustParams;
import com.belribex.belribex.data.ExportConfig;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.BaseLayer;
import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.SvgResource;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.BitmapSaver;
import com.belribex.belribex.util.FileCopier;
import com.belribex.belribex.util.GcdCalculator;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.DrawableTouchSticker;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.ClipSizeUpdater;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;
import com.belribex.belribex.view.TextStyle;
import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.kuafu.jni.TextureConfig;
import com.belribex.kuafu.jni.texture.TextureUtils;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;


public final class StickerEditor {
    /**
     * Receives a bitmap built on the GL thread; captureCanvas calls onBitmapReady from that
     * thread, not from the UI thread, so receivers that touch views must post back themselves.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Engine bound to the TextureView. Most Model and Target changes in this class run inside
     * Runnables queued on its thread with queueEvent, or inside applyProject when a caller already
     * runs there.
     */
    public GLEngine glEngine;
    /**
     * Hidden element that carries the layout box of the global blend image. applyProject creates
     * it beside blendModel, maps "global_blend" to that model, and drops both when the blend is
     * removed.
     */
    BlankSticker blendElement;
    public HashMap<String, AdjustParams> filters;
    /**
     * grainTarget and the other adjustment targets below (exposure, contrast, saturation,
     * temperature, fade, structure, sharpen, vignette) are created lazily by ApplyAdjustmentsTask.
     * They are kept between runs and resized only when photoModel's texture size differs from
     * bitmapWidth x bitmapHeight.
     */
    Target grainTarget;
    /**
     * Exposure uses two lookup targets with separate LUT textures. Positive intensities go through
     * this one, and negative ones go through negativeExposureTarget with their absolute value as
     * intensity.
     */
    Target positiveExposureTarget;
    Target contrastTarget;
    Target saturationTarget;
    Target temperatureTarget;
    Target overlayTarget2;
    Target sharpenTarget;
    Target photoTarget2;
    Target photoTarget3;
    /**
     * Blend target at the auxiliary size that joins the edited model's chain with
     * blendOverlayModel while a filter with a blend image is previewed. ResetEvent disconnects it
     * and sets it to null, so the next preview builds a new one.
     */
    Target blendOverlayTarget;
    /**
     * Hosting activity. It supplies the overlay views, bundled assets, the app version passed to
     * every ProjectTemplate copy, and the UI thread through runOnUiThread.
     */
    public Activity activity;
    /**
     * Touch overlay whose element list mirrors the project's layers in draw order. applyProject
     * refills that list, and the callbacks set in bindViews react to its taps and drags.
     */
    public MaskControllerView maskController;
    /**
     * Lookup target used by ApplyFilterEvent for the one model being edited. It is kept apart from
     * the global filterTarget and backgroundLutTarget, and its texture is modelLutTextureId.
     */
    Target modelLutTarget;
    Bitmap sourceBitmap;
    /**
     * Resource id of the text element being created or edited. commitSticker copies it into the
     * new layer, commitEdit copies it when non-empty, and commitEdit and revertEdit then set it to
     * null.
     */
    String currentId;
    Paint paint;
    /**
     * Set by beginEdit(boolean). While true, a double-tap on a text element goes to
     * listener.selectLayer instead of an edit task, and text elements get button group 1 instead
     * of 0.
     */
    public boolean callbackEnabled;
    /**
     * Current document state. applyProject replaces it with the applied template only after the GL
     * scene has been updated, so during the comparison it still describes the old scene. An
     * exception during the update leaves it unchanged.
     */
    public ProjectTemplate project;
    /**
     * Copy of project taken when an edit session starts. revertEdit and the reset events apply it
     * again to cancel, and the commit and finish paths set it to null.
     */
    public ProjectTemplate workingProject;
    private TextureView textureView;
    /**
     * Eraser drawn over the photo or edited model during a filter edit. Its bitmap reaches
     * eraserTarget through ApplyFilterEvent, and setStrokeWidth picks it in eraserMode or
     * editingSticker.
     */
    public EraserView eraserView;
    private Matrix drawMatrix;
    Target negativeExposureTarget;
    /**
     * Eraser for an overlay sticker. Its bitmap becomes eraserMask, and the first change sets
     * hasStickerErase, which changes how later gestures and filters route that sticker.
     */
    public EraserView stickerEraserView;
    /**
     * Framebuffer target at the photo layer's box size. The rebuilt photoModel chains also feed
     * it, next to their main path into outputTarget.
     */
    Target adjustTarget;
    /**
     * Canvas-sized target that fills the screen with the listener's clear color. outputTarget is
     * linked to it, and during a drag the stickers and color targets draw to it directly.
     */
    Target screenTarget;
    Target photoAdjustTarget;
    /**
     * Lookup target for the global LUT on the background chain. It shares lutTextureId with
     * filterTarget, so one upload serves the background and the photo.
     */
    Target backgroundLutTarget;
    Target fadeTarget;
    Target structureTarget;
    /**
     * Copy of the last adjustment params passed to ApplyFilterEvent. The eraser callback replays
     * it together with blendInfo so the chain keeps its filter while the mask changes.
     */
    AdjustParams maskData;
    /**
     * Filter placed between maskModel and outputTarget. It receives the mask placement as
     * mask_matrix and the user color as mask_user_color; applyProject creates it together with
     * maskModel and sets it to null with it.
     */
    Target borderMaskTarget;
    /**
     * Copy of the filter last applied by ApplyFilterEvent. The next run compares against it to
     * skip reloading unchanged LUT and blend bitmaps; ResetEvent and a null filter clear it.
     */
    LutResource blendInfo;
    Target vignetteTarget;
    /**
     * Blend target at targetWidth x targetHeight in which every layer chain ends. Snapshots and
     * export link a framebuffer target to it for one render and unlink it again.
     */
    Target outputTarget;
    /**
     * First pass of the two-pass Gaussian blur, with width_factor 1; verticalBlurTarget is the
     * second, with height_factor 1. Both are rebuilt when the radius differs from blurRadius.
     */
    Target horizontalBlurTarget;
    /**
     * Set when eraserView delivers a new bitmap. ApplyFilterEvent uploads eraserBitmap into
     * eraserTarget only while this is set, and restoreAfterSnapshot clears it.
     */
    boolean eraserDirty;
    /**
     * Canvas-sized framebuffer with use_matrix set, fed by the background and photo chains.
     * captureCanvas reads it back, and onSizeChanged resizes it with the canvas.
     */
    Target framebufferTarget2;
    /**
     * Offscreen target read by readFramebuffer and ResetEvent. Filter chains link it at their last
     * target, so it holds the edited model's pixels at its texture size when read.
     */
    Target framebufferTarget;
    Model backgroundModel;
    /**
     * Sits between an erased overlay sticker's model and that sticker's target, and also feeds
     * framebufferTarget3, from which commitEdit reads the erased pixels.
     */
    Target stickerEraserTarget;
    Target verticalBlurTarget;
    Target eraserTarget;
    /**
     * Model of the user photo. The element built for it has content "photo", and modelMap maps
     * "photo" to this model.
     */
    Model photoModel;
    /**
     * Blend image model for the filter being previewed on one model. ApplyFilterEvent adds it to
     * glEngine just above that model's layer index, and the snapshot and reset paths delete it.
     */
    Model blendOverlayModel;
    /**
     * Border shape model. Its chain runs through borderMaskTarget, and gestures place it through
     * that target's mask_matrix instead of its own matrix.
     */
    Model maskModel;
    /**
     * Global blend image model, present while the global filter has a blend path. It blends with
     * GL_ONE and GL_ONE_MINUS_SRC_ALPHA into outputTarget.
     */
    Model blendModel;
    boolean needsRefresh;
    /**
     * Element of the border mask, set in applyProject's border step. removeBorderMask and
     * setBorderColor return early while it is null.
     */
    BlankSticker borderElement;
    /**
     * Receives the erased sticker output from stickerEraserTarget. beginEdit() resizes it to the
     * model's texture before commitEdit reads it back.
     */
    Target framebufferTarget3;
    Bitmap eraserMask;
    Bitmap stickerMask;
    /**
     * Background bitmap after cropping to the proportion. prepareProjectExport reads its size, and
     * saveLayerBitmap receives it.
     */
    Bitmap backgroundBitmap;
    /**
     * Model under edit: photoModel in restore mode, or the current sticker's model in sticker edit
     * mode. The filter and reset tasks act on it, and restoreAfterSnapshot sets it to null.
     */
    Model activeModel = null;
    /**
     * Each value pairs a color layer model with its target. The targets are moved between
     * outputTarget and screenTarget when a gesture starts and ends.
     */
    HashMap<String, Pair<Model, Target>> colorFilterModels = new HashMap<>();
    /**
     * Per-model "transparent_filter" targets for overlay stickers, made lazily by
     * getTargetForModel or by the gesture code. syncStickers removes the entry when its sticker
     * layer is deleted.
     */
    HashMap<Model, Target> modelTargets = new HashMap<>();
    /**
     * Snapshot bitmaps stored by SnapshotEvent under their snapshot key. releaseBitmaps recycles
     * and clears them, and the preview paths remove the temporary key after use.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Key of the most recent snapshot request; releaseBitmaps and reset clear it.
     */
    public String snapshotKey = null;
    /**
     * Compared with a snapshot key by SnapshotEvent, which sets it to null on a match;
     * releaseBitmaps and reset also clear it.
     */
    String outputPath = null;
    float blurRadius = 0.0F;
    /**
     * A value of -1 means no texture yet. The first LUT load creates one, and later loads upload
     * into the same id, for this field, lutTextureId and eraserTextureId.
     */
    int modelLutTextureId = -1;
    int lutTextureId = -1;
    int eraserTextureId = -1;
    Bitmap eraserBitmap = null;
    int stickerEraserTextureId = -1;
    int stickerEffectTextureId = -1;
    /**
     * True while the sticker eraser view is shown. restoreAfterSnapshot uses it to decide whether
     * to show the border and icons and which eraser stays visible.
     */
    public boolean erasingSticker = false;
    /**
     * Set once the sticker eraser has produced a bitmap. While set, gestures, filter previews and
     * commits route the current overlay sticker through stickerEraserTarget; commitEdit and
     * revertEdit clear it.
     */
    boolean hasStickerErase = false;
    /**
     * Set when a sticker isolate starts after an erase. ApplyFilterEvent clears it when no filter
     * and no params are applied, and ResetEvent clears it after baking.
     */
    boolean hasEraserEdit = false;
    /**
     * Set by duplicateCurrentSticker. While set, image stickers get button group 3, selecting
     * shows the border and icons, deselecting hides them, and double-tap editing of image stickers
     * is skipped.
     */
    public boolean pendingSticker = false;
    int negativeExposureTextureId = -1;
    int positiveExposureTextureId = -1;
    /**
     * Set in onCreated and cleared after the first onSizeChanged, so the photo or template loads
     * once per surface while later resizes only update sizes.
     */
    boolean framebufferReady = false;
    /**
     * View size of the canvas in pixels; every layout and GL matrix here measures against it.
     */
    int canvasWidth = 0;
    int canvasHeight = 0;
    /**
     * Output size from exportConfig, keeping the canvas aspect ratio. outputTarget, snapshots and
     * export render at this size.
     */
    int targetWidth = 0;
    int targetHeight = 0;
    /**
     * Size last given to framebufferTarget. The filter tasks compare it with the model texture to
     * decide whether lazily built targets must resize.
     */
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    /**
     * Viewport rect sent to listener.setViewport. A background change copies edgePadding into it
     * until hasChanges is set, and resetBounds copies it back.
     */
    int[] currentBounds = new int[4];
    /**
     * Rect {x, y, width, height} of the background fitted into the canvas, from computeFitRect.
     * screenTarget and outputTarget use it as their scissor.
     */
    int[] edgePadding = new int[4];
    /**
     * The same fitted background rect, computed for the target size; readFramebuffer crops to it
     * or paints outside it.
     */
    int[] cropRect = new int[4];
    /**
     * Set only by the template constructor. It makes the photo element editable whatever the
     * background is.
     */
    boolean forceBackgroundColor = false;
    int modeIndex = 0;
    /**
     * Adds Paint flags 3, which is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, whenever a text element
     * is drawn into a bitmap here.
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    /**
     * Element content key to Model. Besides sticker and text keys it holds "photo", "border_mask"
     * and "global_blend", so the gesture callbacks can find the model behind any element.
     */
    HashMap<String, Model> modelMap = new HashMap<>();
    /**
     * Set by snapshotBackground. After that, a background change in applyProject no longer
     * overwrites currentBounds, until reset clears it.
     */
    public boolean hasChanges = false;
    /**
     * True while applySnapshot(false) isolates one sticker. The drag callbacks skip their chain
     * rewiring during it so the isolated setup stays in place.
     */
    public boolean editingSticker = false;
    /**
     * True while applySnapshot(true) edits the photo. setStrokeWidth then picks the photo eraser,
     * and applyEditElement selects the photo first.
     */
    public boolean eraserMode = false;
    /**
     * Shader blend mode of the active model saved by applySnapshot(false). restoreAfterSnapshot
     * puts it back and resets this to 1.
     */
    int savedBlendMode = 1;
    /**
     * Model hashCode to its nativeIsDisable state from before an isolated sticker edit.
     * restoreAfterSnapshot restores each model from it, and shows models that have no entry.
     */
    HashMap<Integer, Integer> indexMap = new HashMap<>();
    public boolean dataChanged = false;
    ExportConfig exportConfig;
    EditCallback listener;

    /**
     * Starts from a bitmap and an optional background. Content loads on the first size change
     * after the surface is created, since the target size is known only then.
     */
    public StickerEditor(Activity activity, Bitmap bitmap, BackgroundResource background, ExportConfig config, EditCallback callback) {
        this.exportConfig = config;
        this.listener = callback;
        bindViews(activity, new GLEngine.RenderCallback() {

            @Override
            public final void onCreated() {
                // Marks that the next size change is the first one after surface creation.
                framebufferReady = true;
            }

            @Override
            public final void onSizeChanged(int width, int height) {
                canvasWidth = width;
                canvasHeight = height;
                // These targets exist only after a load, so they are resized only when present.
                if (screenTarget != null) {
                    screenTarget.changedFramebufferSize(width, height);
                }
                if (framebufferTarget2 != null) {
                    framebufferTarget2.changedFramebufferSize(width, height);
                }
                // Output size keeps the canvas aspect ratio with one side set to maxSize
                float canvasAspect = (float) width / height;
                // Example with the minimum-side limit: a 1000x2000 canvas and maxSize 1080 give
                // aspect 0.5, targetWidth 1080 and targetHeight 1080 / 0.5 = 2160, so the shorter
                // side matches maxSize.
                int maxSize = exportConfig.getMaxSize();
                if (exportConfig.isLimitMinSide()) {
                    targetWidth = width < height ? maxSize : (int) (maxSize * canvasAspect);
                    targetHeight = width <= height ? (int) (maxSize / canvasAspect) : maxSize;
                } else {
                    // Otherwise the longer side matches maxSize: the same 1000x2000 canvas gives
                    // targetWidth (int) (1080 * 0.5) = 540 and targetHeight 1080. A square canvas
                    // gives maxSize x maxSize on both paths.
                    targetWidth = width > height ? maxSize : (int) (maxSize * canvasAspect);
                    targetHeight = width >= height ? (int) (maxSize / canvasAspect) : maxSize;
                }
                // Only the first size change after onCreated loads content, and the flag is
                // cleared after loadPhoto returns.
                if (framebufferReady) {
                    if (listener != null) {
                        listener.clearSelection();
                    }
                    loadPhoto(bitmap, background);
                    framebufferReady = false;
                }
            }

            @Override
            public final void onDestroyed() {
                // The GL objects belong to the destroyed surface, so every reference to them is
                // dropped.
                reset();
            }
        });
    }

    public StickerEditor(Activity activity, ProjectTemplate projectTemplate, String str, ExportConfig config, EditCallback callback) {
        // Template mode; photo elements are made editable through this flag.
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
                if (screenTarget != null) {
                    screenTarget.changedFramebufferSize(width, height);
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
                    // The template and its folder key go to restoreState.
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

    final void reset() {
        // Clears every GL object reference and per-session flag so the next surface builds new
        // ones. historyStack, currentIndex and layerKeys are kept, which lets loadPhoto or
        // restoreState apply the current history state again.
        modelMap.clear();
        screenTarget = null;
        backgroundLutTarget = null;
        structureTarget = null;
        borderMaskTarget = null;
        vignetteTarget = null;
        outputTarget = null;
        horizontalBlurTarget = null;
        framebufferTarget2 = null;
        framebufferTarget = null;
        backgroundModel = null;
        photoModel = null;
        maskModel = null;
        blendModel = null;
        activeModel = null;
        modelTargets.clear();
        stickerEraserTarget = null;
        verticalBlurTarget = null;
        eraserTarget = null;
        filterTarget = null;
        snapshotTarget = null;
        chainModel = null;
        framebufferTarget3 = null;
        stickerEraserTextureId = -1;
        stickerEffectTextureId = -1;
        erasingSticker = false;
        hasStickerErase = false;
        hasEraserEdit = false;
        pendingSticker = false;
        colorFilterModels.clear();
        savedBlendMode = 1;
        indexMap.clear();
        bitmapCache.clear();
        snapshotKey = null;
        outputPath = null;
        negativeExposureTarget = null;
        modelLutTarget = null;
        photoAdjustTarget = null;
        adjustTarget = null;
        blendOverlayModel = null;
        fadeTarget = null;
        blendInfo = null;
        maskData = null;
        blurRadius = 0.0F;
        eraserTextureId = -1;
        eraserBitmap = null;
        eraserDirty = false;
        modelLutTextureId = -1;
        lutTextureId = -1;
        filters = null;
        grainTarget = null;
        positiveExposureTarget = null;
        contrastTarget = null;
        saturationTarget = null;
        temperatureTarget = null;
        overlayTarget2 = null;
        sharpenTarget = null;
        photoTarget2 = null;
        photoTarget3 = null;
        blendOverlayTarget = null;
        negativeExposureTextureId = -1;
        positiveExposureTextureId = -1;
        pendingSticker = false;
        callbackEnabled = false;
        hasChanges = false;
        eraserMode = false;
        editingSticker = false;
        workingProject = null;
        // The views are cleared on the UI thread, and only while the activity is neither finishing
        // nor destroyed.
        if (!(this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed())) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    // erasingSticker was already cleared above, so false is passed here.
                    updateEraserVisibility(erasingSticker, false);
                    eraserView.clear();
                    stickerEraserView.clear();
                }
            });
        }
        if (this.project != null) {
            // Keep the project layout but drop the resource references
            this.project = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
            // Keeping project non-null, together with a non-empty historyStack, is what makes the
            // next loadPhoto or restoreState apply the current history entry instead of building
            // from scratch.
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
                // On deselect, the element whose model is photoModel becomes current again if
                // switching is allowed. If several match, the last one wins.
                if (!isSelected) {
                    // Deselection reselects the photo element only while switching is allowed.
                    if (maskControllerView.canChangeSticker) {
                        for (BaseSticker baseSticker2 : maskControllerView.getStickerMaskElements()) {
                            if (baseSticker2 != null) {
                                Model modelFromSticker = StickerEditor.this.modelMap.get(baseSticker2.content);
                                if (modelFromSticker != null && modelFromSticker == StickerEditor.this.photoModel) {
                                    maskControllerView.setCurrentSticker(baseSticker2);
                                }
                            }
                        }
                    }
                    if (StickerEditor.this.pendingSticker) {
                        maskControllerView.setShowBorderAndIcon(false);
                    }
                } else {
                    // A selected element gets its normal (non-edit) button group.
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
                // Removal unlocks the controller and allows switching before the layer itself is
                // removed on the GL thread.
                maskController.setCanChangeSticker(true);
                maskControllerView.setLocked(false);
                // Only elements that have a model lead to a removal task.
                if (baseSticker != null && modelMap.get(baseSticker.content) != null) {
                    deselectAndRefresh(baseSticker.content);
                }
            }

            @Override
            public final void onElementChanged(BaseSticker baseSticker) {
                if (baseSticker != null) {
                    // Elements with no model, such as the blend element, are ignored.
                    final Model modelFromSticker = modelMap.get(baseSticker.content);
                    if (modelFromSticker != null) {
                        // The new transform is first written back into the project layers, so a
                        // later applyProject keeps the dragged position.
                        syncStickerElements();
                        // The border is placed by borderMaskTarget's mask_matrix, not by its model
                        // matrix.
                        if (modelFromSticker == maskModel && borderMaskTarget != null) {
                            glEngine.queueEvent(new Runnable() {

                                @Override
                                public final void run() {
                                    float[] array = modelFromSticker.getMatrix();
                                    computeViewMatrix(baseSticker, array, true);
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
                                computeViewMatrix(baseSticker, array, true);
                                modelFromSticker.setMatrix(array);
                                // When the active model moves, the blend overlay in blendOverlayModel is
                                // refitted to the photo. A copy of blendInfo is used, so the
                                // stored blend settings are not changed here.
                                if (modelFromSticker == activeModel && StickerEditor.this.blendOverlayModel != null && blendInfo != null) {
                                    // The copy is laid out with its fill type inside the photo
                                    // layer's on-screen box at the blend texture's size, and
                                    // computeViewMatrix gets translateFirst false for this matrix.
                                    LutResource lutResource = new LutResource(blendInfo);
                                    StickerEditor.copyLayoutBox(lutResource, project.getPhoto(), lutResource.getBlendFillType(), blendOverlayModel.getTextureWidth(), blendOverlayModel.getTextureHeight());
                                    BlankSticker blankSticker = new BlankSticker(activity, blendOverlayModel.getTextureWidth(), blendOverlayModel.getTextureHeight());
                                    StickerEditor.readTransform(lutResource, blankSticker);
                                    float[] viewMatrix = blendOverlayModel.getMatrix();
                                    computeViewMatrix(blankSticker, viewMatrix, false);
                                    blendOverlayModel.setMatrix(viewMatrix);
                                }
                            }
                        }, false);
                        // The render request follows the queued update.
                        glEngine.requestRender();
                    }
                }
            }

            @Override
            public final void onElementDoubleClicked(BaseSticker baseSticker) {
                // Double-taps on the photo and border elements do nothing.
                if (baseSticker != findElementByModel(StickerEditor.this.photoModel) && baseSticker != findElementByModel(StickerEditor.this.maskModel)) {
                    if ((baseSticker instanceof TextSticker) || (baseSticker instanceof StyleTextElement)) {
                        // In a callback session the listener chooses the layer instead of an edit
                        // task starting.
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

            // Reconnects the sticker chains to screenTarget with GL blending on
            @Override
            public final void onOperationStart() {
                // Skipped before the first load and while a sticker is isolated for editing.
                if (outputTarget != null && !editingSticker) {
                    glEngine.queueEvent(new Runnable() {

                        @Override
                        public final void run() {
                            // Each chain is deleted before it is rebuilt, so repeated gestures do
                            // not stack duplicate links. photoModel is never rewired here.
                            for (BaseSticker baseSticker : maskController.getStickerMaskElements()) {
                                if (baseSticker != null) {
                                    Model modelFromSticker = modelMap.get(baseSticker.content);
                                    if (modelFromSticker != null && modelFromSticker != photoModel) {
                                        modelFromSticker.deleteChain();
                                        if (maskModel == null || borderMaskTarget == null || modelFromSticker != maskModel) {
                                            BaseSticker baseSticker2 = maskController.getCurrentSticker();
                                            // Only the current overlay sticker, after a sticker
                                            // erase, goes through stickerEraserTarget. stickerEraserTarget then
                                            // feeds both the sticker's target and
                                            // framebufferTarget3.
                                            if (hasStickerErase && isStickerOverlay(baseSticker) && stickerEraserTarget != null && framebufferTarget3 != null && baseSticker2 == baseSticker) {
                                                Target targetForModel = getTargetForModel(modelFromSticker);
                                                modelFromSticker.addTarget(stickerEraserTarget);
                                                stickerEraserTarget.addTarget(targetForModel);
                                                stickerEraserTarget.addTarget(framebufferTarget3);
                                                targetForModel.addTarget(screenTarget);
                                            } else if (isStickerOverlay(baseSticker)) {
                                                Target target2 = modelTargets.get(modelFromSticker);
                                                if (target2 == null) {
                                                    // A target made here is sized to the model texture,
                                                    // unlike getTargetForModel, which uses targetWidth x
                                                    // targetHeight.
                                                    target2 = new Target("transparent_filter", modelFromSticker.getTextureWidth(), modelFromSticker.getTextureHeight());
                                                    modelTargets.put(modelFromSticker, target2);
                                                }
                                                modelFromSticker.addTarget(target2);
                                                target2.addTarget(screenTarget);
                                            } else {
                                                // Text and paint elements draw straight onto
                                                // screenTarget.
                                                modelFromSticker.addTarget(screenTarget);
                                            }
                                        } else {
                                            // The border keeps borderMaskTarget, now ending at
                                            // screenTarget.
                                            modelFromSticker.addTarget(borderMaskTarget);
                                            borderMaskTarget.addTarget(screenTarget);
                                        }
                                        // GL blending lets each element composite onto
                                        // screenTarget during the drag.
                                        modelFromSticker.nativeEnableGLBlend(true);
                                    }
                                }
                            }
                            // Both directions are disconnected before relinking, so a color target
                            // ends up attached only to screenTarget.
                            for (Pair<Model, Target> next : colorFilterModels.values()) {
                                if (!(next == null || next.first == null || next.second == null)) {
                                    outputTarget.disconnectTarget(next.second);
                                    next.second.disconnectTarget(outputTarget);
                                    next.second.addTarget(screenTarget);
                                }
                            }
                            glEngine.requestRenderOnCurrentThread();
                        }
                    }, true);
                }
            }

            // Reconnects the sticker chains back to outputTarget with GL blending off
            @Override
            public final void onOperationEnd() {
                // Skipped in the same cases as onOperationStart.
                if (outputTarget != null && !editingSticker) {
                    glEngine.queueEvent(new Runnable() {

                        @Override
                        public final void run() {
                            // This mirrors onOperationStart link for link, with outputTarget in
                            // place of screenTarget.
                            for (BaseSticker baseSticker : maskController.getStickerMaskElements()) {
                                if (baseSticker != null) {
                                    Model modelFromSticker = modelMap.get(baseSticker.content);
                                    if (modelFromSticker != null && modelFromSticker != photoModel) {
                                        modelFromSticker.deleteChain();
                                        if (maskModel == null || borderMaskTarget == null || modelFromSticker != maskModel) {
                                            BaseSticker baseSticker2 = maskController.getCurrentSticker();
                                            if (hasStickerErase && isStickerOverlay(baseSticker) && stickerEraserTarget != null && framebufferTarget3 != null && baseSticker == baseSticker2) {
                                                Target targetForModel = getTargetForModel(modelFromSticker);
                                                modelFromSticker.addTarget(stickerEraserTarget);
                                                stickerEraserTarget.addTarget(targetForModel);
                                                targetForModel.addTarget(outputTarget);
                                                stickerEraserTarget.addTarget(framebufferTarget3);
                                            } else if (isStickerOverlay(baseSticker)) {
                                                // Here getTargetForModel is used, so a missing
                                                // target is created at target size.
                                                Target targetForModel2 = getTargetForModel(modelFromSticker);
                                                modelFromSticker.addTarget(targetForModel2);
                                                targetForModel2.addTarget(outputTarget);
                                            } else {
                                                modelFromSticker.addTarget(outputTarget);
                                            }
                                        } else {
                                            modelFromSticker.addTarget(borderMaskTarget);
                                            borderMaskTarget.addTarget(outputTarget);
                                        }
                                        // Blending is switched off again once the chains end at
                                        // outputTarget.
                                        modelFromSticker.nativeEnableGLBlend(false);
                                    }
                                }
                            }
                            // Color targets leave screenTarget and are attached to
                            // outputTarget again.
                            for (Pair<Model, Target> next : colorFilterModels.values()) {
                                if (!(next == null || next.first == null || next.second == null)) {
                                    screenTarget.disconnectTarget(next.second);
                                    next.second.disconnectTarget(screenTarget);
                                    next.second.addTarget(outputTarget);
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
                // The new mask is stored and flagged, and the last filter and params are replayed
                // so the rebuilt chain shows the erased result.
                eraserBitmap = bitmap;
                eraserDirty = true;
                StickerEditor editor = StickerEditor.this;
                LutResource lutResource = blendInfo;
                AdjustParams adjustParams = maskData;
                editor.glEngine.queueEvent(editor.new ApplyFilterEvent(lutResource, adjustParams), true);
            }

            @Override
            public final void onHistoryChanged(boolean canUndo, boolean canRedo) {
                if (StickerEditor.this.listener != null) {
                    // The first argument is false for the photo eraser and true for the sticker
                    // eraser below.
                    StickerEditor.this.listener.refreshEditor(false, canUndo, canRedo);
                }
            }
        });
        this.stickerEraserView.setCallback(new EraserView.EraserCallback() {

            @Override
            public final void onBitmapChanged(Bitmap bitmap) {
                // From now on, gestures route the current overlay sticker through stickerEraserTarget.
                hasStickerErase = true;
                // The sticker eraser's bitmap is kept for the queued mask task.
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
        // The render callback drives loading and resets.
        this.glEngine.setCallback(renderCallback);
        this.glEngine.setRenderMode(0);
        // Clearing the cache folder here relies on listener having been set by the constructor
        // before bindViews.
        clearCacheFiles();
    }

    // 由範本還原（沒有照片圖層）時為 true
    boolean restoredFromTemplate;
    BlankSticker blankSticker;
    // Undo/redo history
    List<ProjectTemplate> historyStack = new ArrayList<>();
    /**
     * Index in historyStack of the state now shown. pushHistory moves it to the last entry, and
     * undo and redo step it by one.
     */
    int currentIndex = 0;
    /**
     * Layer keys from bottom to top, refilled by applyProject from the applied template. The add
     * paths append a new key here and set this list on the new template.
     */
    List<String> layerKeys = new ArrayList<>();
    /**
     * Background proportion used for templates, taken from the bitmap in loadPhoto or from the
     * template's background in restoreState.
     */
    Point canvasSize = new Point();


    /**
     * 載入照片並設定背景
     */
    final void loadPhoto(Bitmap bitmap, BackgroundResource background) {
        // When a project and history exist, as after the surface was recreated, the current
        // history entry is applied again. Otherwise a new project is built from the bitmap and
        // background, recorded as a history step and applied.
        ProjectTemplate projectTemplate = null;
        boolean retain = false;
        if (project != null && historyStack != null && !historyStack.isEmpty()) {
            retain = true;
            // An out-of-range currentIndex falls back to the last entry.
            int currentIndex = this.currentIndex >= 0 && this.currentIndex < historyStack.size() ? this.currentIndex : historyStack.size() - 1;
            projectTemplate = historyStack.get(currentIndex);
            projectTemplate = new ProjectTemplate(projectTemplate, ProjectBuilder.getAppVersion(activity));
        }
        // project is reset to an empty template, so applyProject's comparison starts from nothing
        // and builds every part of the applied template.
        project = createBaseProject();
        if (listener != null) {
            listener.commitEdit();
        }
        screenTarget = new Target("foreground_target", canvasWidth, canvasHeight);
        initClearColor();
        // A null bitmap counts as 1x1.
        int bitmapWidth = (bitmap != null) ? bitmap.getWidth() : 1;
        int bitmapHeight = (bitmap != null) ? bitmap.getHeight() : 1;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        framebufferTarget = new Target("framebuffer_target", bitmapWidth, bitmapHeight);
        // outputTarget renders at target size and is linked to screenTarget from the start.
        outputTarget = new Target("blend_target", targetWidth, targetHeight);
        outputTarget.addTarget(screenTarget);
        if (retain) {
            applyProject(projectTemplate, true, true, null, false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The UI is unlocked and the photo element, if any, becomes current with its
                    // buttons.
                    maskController.setLocked(false);
                    maskController.setCanChangeSticker(true);
                    if (photoModel != null) {
                        BaseSticker sticker = findElementByModel(photoModel);
                        maskController.setCurrentSticker(sticker);
                        updateButtonMaskConfig(sticker, false);
                    } else {
                        maskController.setCurrentSticker(null);
                    }
                }
            });
            return;
        }
        ProjectTemplate template = createBaseProject();
        BackgroundResource bgResource = new BackgroundResource("", null);
        String bgPath;
        if (background != null) {
            bgResource.setId(background.getId());
            bgResource.setCategoryIdList(background.getCategoryIdList());
            bgResource.setAlreadyUseProportion(background.isAlreadyUseProportion());
            // With both a background and a bitmap, the bitmap becomes the background image and no
            // photo layer is added.
            if (bitmap != null) {
                bgPath = saveBitmapToFile(bitmap, true, true, false);
            } else {
                // With only a background, a solid bitmap of its color is saved as the background
                // and shown as preview. Its size is bitmapWidth x bitmapHeight, which is 1x1 since
                // bitmap is null here.
                Bitmap colored = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                new Canvas(colored).drawColor(background.getColor());
                bgPath = saveBitmapToFile(colored, true, true, false);
                bgResource.setColor(background.getColor());
                bgResource.setUseBgColor(true);
                bgResource.setUseDefaultBgColor(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.setPreviewBitmap(colored);
                        }
                    }
                });
            }
        } else {
            // Without a background, a white background is made and the bitmap becomes the photo.
            // The blank bitmap's size, reduced by createBlankBitmap, replaces the local sizes used
            // below.
            Bitmap blank = createBlankBitmap(bitmapWidth, bitmapHeight);
            bitmapWidth = blank.getWidth();
            bitmapHeight = blank.getHeight();
            bgPath = saveBitmapToFile(blank, true, true, false);
            bgResource.setColor(Color.WHITE);
            bgResource.setUseBgColor(false);
            bgResource.setUseDefaultBgColor(true);
        }
        // canvasSize takes the background size chosen above.
        canvasSize.set(bitmapWidth, bitmapHeight);
        bgResource.setProportionX(bitmapWidth);
        bgResource.setProportionY(bitmapHeight);
        bgResource.setPath(bgPath);
        template.setBackground(bgResource);
        layerKeys.add("bg");
        if (background == null) {
            PhotoLayer photoLayer = new PhotoLayer();
            photoLayer.setPath(saveBitmapToFile(bitmap, true, true, false));
            int textureWidth = (bitmap != null) ? bitmap.getWidth() : 1;
            int textureHeight = (bitmap != null) ? bitmap.getHeight() : 1;
            // The reduced background size sets the fitted area and the bitmap size sets the photo
            // box. project is still empty, so layoutPhoto sees no background and applies no 90%
            // inset.
            layoutPhoto(photoLayer, canvasWidth, canvasHeight, bitmapWidth, bitmapHeight, textureWidth, textureHeight, project);
            template.setPhoto(photoLayer);
            layerKeys.add("photo");
        }
        template.setLayerKeyList(layerKeys);
        // -1 appends the template as a new history step.
        pushHistory(template, -1);
        // The photo is focused if it was added, otherwise the background.
        String editMode = background == null ? "photo" : "bg";
        applyProject(template, true, true, editMode, false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (photoModel != null) {
                    BaseSticker sticker = findElementByModel(photoModel);
                    maskController.setCurrentSticker(sticker);
                }
            }
        });
    }

    /**
     * 恢復保存狀態
     */
    final void restoreState(ProjectTemplate template, String key) {
        // Loads a saved template. The template must have a background, since its proportion sets
        // canvasSize before any null check.
        ProjectTemplate projectTemplate = null;
        boolean retain = false;
        restoredFromTemplate = true;
        screenTarget = new Target("foreground_target", canvasWidth, canvasHeight);
        initClearColor();
        this.bitmapWidth = 1;
        this.bitmapHeight = 1;
        framebufferTarget = new Target("framebuffer_target", 1, 1);
        outputTarget = new Target("blend_target", targetWidth, targetHeight);
        outputTarget.addTarget(screenTarget);
        // canvasSize comes from the saved proportion, so background changes later fit this size
        // when there is no photo.
        canvasSize.set(template.getBackground().getProportionX(), template.getBackground().getProportionY());
        if (project != null && historyStack != null && !historyStack.isEmpty()) {
            retain = true;
            int currentIndex = this.currentIndex >= 0 && this.currentIndex < historyStack.size() ? this.currentIndex : historyStack.size() - 1;
            projectTemplate = historyStack.get(currentIndex);
            projectTemplate = new ProjectTemplate(projectTemplate, ProjectBuilder.getAppVersion(activity));
        }
        project = createBaseProject();
        if (retain) {
            applyProject(projectTemplate, true, true, null, false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    maskController.setLocked(false);
                    maskController.setCanChangeSticker(true);
                    if (photoModel != null) {
                        BaseSticker sticker = findElementByModel(photoModel);
                        maskController.setCurrentSticker(sticker);
                        updateButtonMaskConfig(sticker, false);
                    } else {
                        maskController.setCurrentSticker(null);
                    }
                }
            });
            return;
        }
        // loadTemplate rewrites paths and transforms and builds elements before the template is
        // recorded and applied.
        loadTemplate(template, key);
        pushHistory(template, -1);
        applyProject(template, true, true, null, false);
        if (listener != null) {
            listener.commitEdit();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                snapshotKey = "snapshot_key_temp";
                // The first event renders once without reading pixels; the second reads
                // framebufferTarget through readFramebuffer without cropping, removes the cache
                // entry and hands the bitmap to the listener as preview.
                glEngine.queueEvent(new SnapshotEvent(false, "snapshot_key_temp"), true);
                glEngine.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap snapshotBitmap = readFramebuffer(false, 0, 0);
                        bitmapCache.remove("snapshot_key_temp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.setPreviewBitmap(snapshotBitmap);
                                    listener.notifyChanged();
                                }
                            }
                        });
                    }
                }, false);
            }
        });
    }

    /**
     * 切換橡皮擦模式
     */
    public final void updateEraserVisibility(boolean isErasing, boolean isBorderEdit) {
        // At most one eraser is visible: the sticker eraser when isErasing, otherwise the photo
        // eraser when isBorderEdit, and neither when both are false.
        eraserView.setVisibility(View.INVISIBLE);
        stickerEraserView.setVisibility(View.INVISIBLE);
        if (isErasing) {
            maskController.setShowBorderAndIcon(false);
            stickerEraserView.setVisibility(View.VISIBLE);
        } else if (isBorderEdit) {
            eraserView.setVisibility(View.VISIBLE);
        }
        maskController.invalidate();
    }


    public final void applyPhotoBitmap(final Bitmap photoBitmap) {
        // Replaces or adds the photo from a bitmap on the GL thread, adding a white default
        // background sized to the photo when none exists.
        if (listener != null) {
            listener.commitEdit();
        }
        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                // adjustTarget follows the new bitmap's size.
                if (adjustTarget == null) {
                    adjustTarget = new Target("framebuffer_target", photoBitmap.getWidth(), photoBitmap.getHeight());
                } else {
                    adjustTarget.changedFramebufferSize(photoBitmap.getWidth(), photoBitmap.getHeight());
                }
                ProjectTemplate updatedTemplate = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                PhotoLayer photoLayer = new PhotoLayer();
                photoLayer.setPath(saveBitmapToFile(photoBitmap, true, true, false));
                updatedTemplate.setPhoto(photoLayer);
                // A new "photo" key goes to index 1, just above the background key, or is appended
                // to an empty list.
                if (!updatedTemplate.getLayerKeyList().contains("photo")) {
                    if (updatedTemplate.getLayerKeyList().size() > 0) {
                        updatedTemplate.getLayerKeyList().add(1, "photo");
                    } else {
                        updatedTemplate.getLayerKeyList().add("photo");
                    }
                }
                boolean hasBackground = (updatedTemplate.getBackground() != null);
                if (!hasBackground) {
                    BackgroundResource backgroundResource = new BackgroundResource("", null);
                    backgroundResource.setUseBgColor(false);
                    backgroundResource.setUseDefaultBgColor(true);
                    backgroundResource.setProportionX(photoBitmap.getWidth());
                    backgroundResource.setProportionY(photoBitmap.getHeight());
                    backgroundResource.setColor(Color.WHITE);
                    backgroundResource.setPath(saveBitmapToFile(createBlankBitmap(photoBitmap.getWidth(), photoBitmap.getHeight()), true, true, false));
                    updatedTemplate.setBackground(backgroundResource);
                }
                int textureWidth = photoBitmap.getWidth();
                int textureHeight = photoBitmap.getHeight();
                // An existing background's texture size sets the area the photo is fitted into;
                // otherwise the photo's own size does.
                if (hasBackground && backgroundModel != null) {
                    textureWidth = backgroundModel.getTextureWidth();
                    textureHeight = backgroundModel.getTextureHeight();
                }
                // The current project, not the copy, decides the 90% inset, so the background
                // created just above does not count yet.
                layoutPhoto(photoLayer, canvasWidth, canvasHeight, textureWidth, textureHeight, photoBitmap.getWidth(), photoBitmap.getHeight(), project);
                pushHistory(updatedTemplate, -1);
                applyProject(updatedTemplate, true, true, "photo", false);
                // The new photo element is selected after the synchronous apply.
                maskController.setCurrentSticker(findElementByModel(photoModel));
            }
        }, true);
    }

    /**
     * 取得照片 size
     */
    public final Point getPhotoSize() {
        // Returns null when there is no photo layer or no photo model.
        if (project.getPhoto() == null || photoModel == null) {
            return null;
        }
        return new Point(photoModel.getTextureWidth(), photoModel.getTextureHeight());
    }

    public final BackgroundResource snapshotBackground() {
        // Starts a background edit session. workingProject is saved for a cancel, the photo
        // element is selected, and a level 2 snapshot is queued.
        workingProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        // After this, background changes no longer reset currentBounds.
        hasChanges = true;
        if (photoModel != null) {
            BaseSticker sticker = findElementByModel(photoModel);
            if (sticker != null) {
                maskController.setCurrentSticker(sticker);
                maskController.postInvalidate();
            }
        }
        snapshotKey = "snapshot_key_level_2";
        glEngine.queueEvent(new SnapshotEvent(true, "snapshot_key_level_2"), true);
        // Returns a copy of the current background, or null.
        return project.getBackground() != null ? new BackgroundResource(project.getBackground()) : null;
    }

    public final void resetBounds(boolean flag) {
        // The viewport goes back to the fitted background rect.
        System.arraycopy(edgePadding, 0, currentBounds, 0, edgePadding.length);
        if (listener != null) {
            listener.setViewport(currentBounds);
        }
        // true appends a copy of project as a new step; false writes project itself over entry 0.
        if (flag) {
            pushHistory(new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity)), -1);
        } else {
            pushHistory(project, 0);
        }
        workingProject = null;
    }

    public final void applyBackground(final BackgroundResource background) {
        // Changes the proportion of an image background. It runs only when the current background
        // has an image path and is not a solid color.
        final ProjectTemplate updatedTemplate = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        BackgroundResource backgroundResource = updatedTemplate.getBackground();
        if (backgroundResource != null && !TextUtils.isEmpty(backgroundResource.getPath()) && !backgroundResource.isUseBgColor()) {
            if (listener != null) {
                listener.commitEdit();
            }
            // An unlocked proportion takes the template canvas size, or else the photo texture
            // size.
            if (!background.isAlreadyUseProportion()) {
                if (restoredFromTemplate) {
                    background.setProportionX(canvasSize.x);
                    background.setProportionY(canvasSize.y);
                } else if (photoModel != null) {
                    background.setProportionX(photoModel.getTextureWidth());
                    background.setProportionY(photoModel.getTextureHeight());
                }
            }
            if (backgroundModel != null) {
                int textureWidth = backgroundModel.getTextureWidth();
                int textureHeight = backgroundModel.getTextureHeight();
                // A default white background whose texture is smaller than the new proportion on
                // either side is regenerated as a blank bitmap of that proportion, reduced by
                // createBlankBitmap.
                if (backgroundResource.isUseDefaultBgColor() && (background.getProportionX() > backgroundModel.getTextureWidth()
                        || background.getProportionY() > backgroundModel.getTextureHeight()
                        || backgroundModel.getTextureWidth() / background.getProportionX() <= 0
                        || backgroundModel.getTextureHeight() / background.getProportionY() <= 0)) {
                    Bitmap blankBitmap = createBlankBitmap(background.getProportionX(), background.getProportionY());
                    textureWidth = blankBitmap.getWidth();
                    textureHeight = blankBitmap.getHeight();
                    backgroundResource.setPath(saveBitmapToFile(blankBitmap, true, true, true));
                }
                // The texture box is cut to the proportion. For example, texture 400x300 with
                // proportion 1:1: 400 < 300 is false, so the width becomes (1 / 1) * 300 = 300 and
                // the box is 300x300.
                if (background.getProportionY() * textureWidth < background.getProportionX() * textureHeight) {
                    textureHeight = (int) (((float) background.getProportionY() / (float) background.getProportionX()) * (float) textureWidth);
                } else {
                    textureWidth = (int) (((float) background.getProportionX() / (float) background.getProportionY()) * (float) textureHeight);
                }
                // The photo is refitted into the cut box.
                fitPhotoToCanvas(updatedTemplate, background.getProportionX(), background.getProportionY(), textureWidth, textureHeight);
            }
            backgroundResource.setAlreadyUseProportion(background.isAlreadyUseProportion());
            backgroundResource.setProportionX(background.getProportionX());
            backgroundResource.setProportionY(background.getProportionY());
            glEngine.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The copy is applied on the GL thread and the photo element is reselected.
                    applyProject(updatedTemplate, true, true, null, false);
                    refreshSticker();
                }
            }, true);
        }
    }

    /**
     * 以照片尺寸重設為預設的空白背景
     */
    public final void fitBackgroundToPhoto() {
        // Swaps the background for a white blank one at the photo's box size, or at canvasSize for
        // templates without a photo.
        ProjectTemplate updatedTemplate = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        BackgroundResource background = updatedTemplate.getBackground();
        PhotoLayer photoLayer = updatedTemplate.getPhoto();
        // Runs only with a background and either a photo or a template.
        if ((photoLayer != null || restoredFromTemplate) && background != null) {
            int width = photoLayer == null ? canvasSize.x : (int) photoLayer.getWidth();
            int height = photoLayer == null ? canvasSize.y : (int) photoLayer.getHeight();
            Bitmap blankBitmap = createBlankBitmap(width, height);
            String path = saveBitmapToFile(blankBitmap, true, true, true);
            background.setPath(path);
            background.setUseBgColor(false);
            background.setUseDefaultBgColor(true);
            background.setColor(Color.WHITE);
            background.setProportionX(width);
            background.setProportionY(height);
            // -1 proportions never match the ones just stored, so the photo is re-laid out
            // whenever backgroundModel exists.
            fitPhotoToCanvas(updatedTemplate, -1, -1, width, height);
            glEngine.queueEvent(new Runnable() {
                @Override
                public void run() {
                    applyProject(updatedTemplate, true, true, null, false);
                    refreshSticker();
                }
            }, true);
        }
    }

    /**
     * 讓照片適應畫面
     */
    final void fitPhotoToCanvas(ProjectTemplate template, int proportionX, int proportionY, int textureWidth, int textureHeight) {
        // Refits the photo when the background proportion changes, or when the photo still sits
        // centered in the old fitted area.
        BackgroundResource background = template.getBackground();
        if (template.getPhoto() == null) {
            return;
        }
        PhotoLayer photoLayer = template.getPhoto();
        float fittedWidth;
        float fittedHeight;
        // The texture is fitted inside the canvas. A 1080x1920 canvas and 4x3 texture give 1920 *
        // 4 > 1080 * 3, so fittedWidth 1080 and fittedHeight 1080 * 3 / 4 = 810.
        if (canvasHeight * textureWidth > canvasWidth * textureHeight) {
            float heightRatio = 1.0f * canvasWidth * textureHeight / textureWidth / canvasHeight * 1.0f;
            fittedWidth = (float) canvasWidth;
            fittedHeight = heightRatio * (float) canvasHeight;
        } else {
            fittedWidth = 1.0f * (1.0f * canvasHeight * textureWidth / textureHeight / canvasWidth) * (float) canvasWidth;
            fittedHeight = (float) canvasHeight;
        }
        // 照片目前是否置中於畫面
        boolean centered = background != null && !background.isUseDefaultBgColor()
                && Math.abs(photoLayer.getTranslationX() - ((float) canvasWidth - fittedWidth) / 2.0f) <= 0.5
                && Math.abs(photoLayer.getTranslationY() - ((float) canvasHeight - fittedHeight) / 2.0f) <= 0.5;
        int oldProportionX = background == null ? 0 : background.getProportionX();
        int oldProportionY = background == null ? 0 : background.getProportionY();
        // A photo moved off center keeps its position while the proportion stays the same.
        if (oldProportionX != proportionX || oldProportionY != proportionY || centered) {
            // With no background the photo box serves as both area and layer; with one,
            // backgroundModel must exist for the layout to run.
            if (background == null) {
                layoutPhoto(photoLayer, canvasWidth, canvasHeight, (int) photoLayer.getWidth(), (int) photoLayer.getHeight(), (int) photoLayer.getWidth(), (int) photoLayer.getHeight(), template);
            } else if (backgroundModel != null) {
                layoutPhoto(photoLayer, canvasWidth, canvasHeight, textureWidth, textureHeight, (int) photoLayer.getWidth(), (int) photoLayer.getHeight(), template);
            }
        }
    }

    final void refreshSticker() {
        // Reselects and redraws the photo element; nothing happens without photoModel.
        if (photoModel == null) {
            return;
        }
        BaseSticker sticker = findElementByModel(photoModel);
        if (sticker != null) {
            maskController.setCurrentSticker(sticker);
            maskController.postInvalidate();
        }
    }

    /**
     * 照片排版位置與縮放
     */
    static void layoutPhoto(BaseLayer baseLayer, int canvasWidth, int canvasHeight, int textureWidth, int textureHeight, int bgWidth, int bgHeight, ProjectTemplate projectTemplate) {
        // Lays a box of bgWidth x bgHeight into the area of a textureWidth x textureHeight image
        // fitted into the canvas, and writes size, scale and translation into the layer. Despite
        // the parameter names, callers pass the background size as texture and the photo bitmap as
        // box.
        float widthScale = 1.0f;
        float heightScale = 1.0f;
        float fittedWidth;
        float fittedHeight;
        // Step one fits the image into the canvas and keeps one of the two ratios below 1.
        if (canvasHeight * textureWidth > canvasWidth * textureHeight) {
            heightScale = 1.0f * (1.0f * canvasWidth * textureHeight / textureWidth / canvasHeight);
            fittedWidth = (float) canvasWidth;
            fittedHeight = (float) canvasHeight * heightScale;
        } else {
            widthScale = 1.0f * (1.0f * canvasHeight * textureWidth / textureHeight / canvasWidth);
            fittedWidth = widthScale * (float) canvasWidth;
            fittedHeight = (float) canvasHeight;
        }
        BackgroundResource background = projectTemplate.getBackground();
        float contentHeightScale;
        float contentWidthScale;
        // When the box and area aspects nearly match (difference under 0.1), the box fills the
        // area, shrunk to 90% for a non-default background. Example: canvas 1000x1000, image 1x1,
        // box 2000x1000 with a default background gives scale 0.5, size 1000x500 and translation
        // (0, 250).
        if (Math.abs(fittedHeight / bgHeight - fittedWidth / bgWidth) < 0.1f) {
            contentWidthScale = background != null && !background.isUseDefaultBgColor() ? 0.9f : 1.0f;
            contentHeightScale = fittedWidth * bgHeight / bgWidth / fittedHeight * contentWidthScale * 1.0f;
        } else if (bgWidth * fittedHeight > bgHeight * fittedWidth) {
            contentHeightScale = fittedWidth * bgHeight / bgWidth / fittedHeight * 1.0f;
            contentWidthScale = 1.0f;
        } else {
            contentWidthScale = 1.0f * (fittedHeight * bgWidth / bgHeight / fittedWidth);
            contentHeightScale = 1.0f;
        }
        // The scaled size combines both steps, the translation centers it in the canvas, and
        // scaleX and scaleY map the box onto it.
        float scaledHeight = heightScale * (contentHeightScale * (float) canvasHeight);
        float scaledWidth = widthScale * ((float) canvasWidth * contentWidthScale);
        float translateY = ((float) canvasHeight - scaledHeight) / 2.0f;
        float translateX = ((float) canvasWidth - scaledWidth) / 2.0f;
        float scaleX = scaledWidth / (float) bgWidth;
        float scaleY = scaledHeight / (float) bgHeight;
        baseLayer.setWidth(bgWidth);
        baseLayer.setHeight(bgHeight);
        baseLayer.setScaleX(scaleX);
        baseLayer.setScaleY(scaleY);
        baseLayer.setTranslationX(translateX);
        baseLayer.setTranslationY(translateY);
    }

    Target filterTarget;
    Bitmap pendingBitmap;
    Paint clearPaint;

    // Fits the image into the view, then places the layer box inside the fitted area:
    // mode 0 covers it, 1 stretches to it, 2-4 fit inside it (centered, start, end).
    static void layoutElementBox(BaseLayer layer, int mode, int viewWidth, int viewHeight, int imageWidth, int imageHeight, int boxWidth, int boxHeight) {
        // Modes above 4 leave the layer unchanged.
        if (mode <= 4) {
            float fitWidth;
            float fitHeight;
            float heightRatio;
            float widthRatio;
            // The image is fitted into the view first, as in layoutPhoto.
            if (viewHeight * imageWidth > viewWidth * imageHeight) {
                heightRatio = 1.0f * (1.0f * viewWidth * imageHeight / imageWidth / viewHeight);
                fitWidth = viewWidth;
                fitHeight = heightRatio * viewHeight;
                widthRatio = 1.0f;
            } else {
                widthRatio = 1.0f * (1.0f * viewHeight * imageWidth / imageHeight / viewWidth);
                fitWidth = widthRatio * viewWidth;
                fitHeight = viewHeight;
                heightRatio = 1.0f;
            }
            float translationY;
            float translationX;
            float scaleX;
            float scaleY;
            // Mode 0 covers the fitted area. Example: fitted area 1000x1000 and box 200x100 give
            // widthScale 1000 * 200 / 100 / 1000 = 2, so 2000x1000 at scale 10, translated to
            // (-500, 0).
            if (mode == 0) {
                float widthScale = 1.0f;
                float heightScale = 1.0f;
                if (boxWidth * fitHeight > boxHeight * fitWidth) {
                    widthScale = 1.0f * (fitHeight * boxWidth / boxHeight / fitWidth);
                } else {
                    heightScale = 1.0f * (fitWidth * boxHeight / boxWidth / fitHeight);
                }
                float layoutHeight = heightScale * viewHeight * heightRatio;
                float layoutWidth = widthScale * viewWidth * widthRatio;
                translationY = (viewHeight - layoutHeight) / 2.0f;
                translationX = (viewWidth - layoutWidth) / 2.0f;
                scaleX = layoutWidth / boxWidth;
                scaleY = layoutHeight / boxHeight;
            } else if (mode == 1) {
                // Mode 1 stretches the box to the fitted area, so the x and y scales may differ.
                translationX = (viewWidth - fitWidth) / 2.0f;
                translationY = (viewHeight - fitHeight) / 2.0f;
                scaleX = fitWidth / boxWidth;
                scaleY = fitHeight / boxHeight;
            } else {
                // Modes 2 to 4 fit the box inside. The same 200x100 box gives heightScale 100 *
                // 1000 / 200 / 1000 = 0.5, so 1000x500, then mode 2 centers it, mode 3 aligns it
                // to the area's start corner and mode 4 to its end corner.
                float widthScale = 1.0f;
                float heightScale = 1.0f;
                if (boxWidth * fitHeight > boxHeight * fitWidth) {
                    heightScale = 1.0f * (boxHeight * fitWidth / boxWidth / fitHeight);
                } else {
                    widthScale = 1.0f * (boxWidth * fitHeight / boxHeight / fitWidth);
                }
                float layoutHeight = heightScale * viewHeight * heightRatio;
                float layoutWidth = widthScale * viewWidth * widthRatio;
                if (mode == 2) {
                    translationY = (viewHeight - layoutHeight) / 2.0f;
                    translationX = (viewWidth - layoutWidth) / 2.0f;
                } else if (mode == 3) {
                    translationX = 0.0f + (viewWidth - fitWidth) / 2.0f;
                    translationY = 0.0f + (viewHeight - fitHeight) / 2.0f;
                } else {
                    translationX = fitWidth - layoutWidth + (viewWidth - fitWidth) / 2.0f;
                    translationY = fitHeight - layoutHeight + (viewHeight - fitHeight) / 2.0f;
                }
                scaleX = layoutWidth / boxWidth;
                scaleY = layoutHeight / boxHeight;
            }
            // The layer box keeps the box size; placement is carried by the scale and translation.
            layer.setWidth(boxWidth);
            layer.setHeight(boxHeight);
            layer.setScaleX(scaleX);
            layer.setScaleY(scaleY);
            layer.setTranslationX(translationX);
            layer.setTranslationY(translationY);
        }
    }

    // Places a width x height layer box inside the on-screen box of baseImage, using the same modes.
    static void copyLayoutBox(BaseLayer layer, BaseLayer baseImage, int mode, int width, int height) {
        if (mode <= 4) {
            // baseWidth x baseHeight is the base image's on-screen size. Results are offset by its
            // translation, and its angle is copied so the box turns with it.
            float baseWidth = baseImage.getScaleX() * baseImage.getWidth();
            float baseHeight = baseImage.getScaleY() * baseImage.getHeight();
            float translationY;
            float translationX;
            float scaleY;
            float scaleX;
            // Mode 0 covers the base box, growing the side that would otherwise fall short.
            if (mode == 0) {
                float widthScale;
                float heightScale;
                if (width * baseHeight > height * baseWidth) {
                    widthScale = 1.0f * (width * baseHeight / height / baseWidth);
                    heightScale = 1.0f;
                } else {
                    heightScale = height * baseWidth / width / baseHeight * 1.0f;
                    widthScale = 1.0f;
                }
                float layoutHeight = baseHeight * heightScale;
                float layoutWidth = baseWidth * widthScale;
                translationY = (baseHeight - layoutHeight) / 2.0f + baseImage.getTranslationY();
                translationX = baseImage.getTranslationX() + (baseWidth - layoutWidth) / 2.0f;
                scaleY = layoutHeight / height;
                scaleX = layoutWidth / width;
            } else if (mode == 1) {
                // Mode 1 stretches to the base box.
                translationX = baseImage.getTranslationX();
                translationY = baseImage.getTranslationY();
                scaleX = baseWidth / width;
                scaleY = baseHeight / height;
            } else {
                float heightScale;
                float widthScale;
                // Fit modes: a relatively wider box shrinks its height, otherwise its width
                // shrinks.
                if (width * baseHeight > height * baseWidth) {
                    heightScale = height * baseWidth / width / baseHeight * 1.0f;
                    widthScale = 1.0f;
                } else {
                    widthScale = 1.0f * (width * baseHeight / height / baseWidth);
                    heightScale = 1.0f;
                }
                float layoutHeight = baseHeight * heightScale;
                float layoutWidth = baseWidth * widthScale;
                if (mode == 2) {
                    translationY = (baseHeight - layoutHeight) / 2.0f + baseImage.getTranslationY();
                    translationX = baseImage.getTranslationX() + (baseWidth - layoutWidth) / 2.0f;
                } else if (mode == 3) {
                    // Mode 3 pins the box to the base's top-left corner, and mode 4 to its
                    // bottom-right.
                    translationX = baseImage.getTranslationX();
                    translationY = baseImage.getTranslationY();
                } else {
                    translationX = baseImage.getTranslationX() + (baseWidth - layoutWidth);
                    translationY = baseImage.getTranslationY() + (baseHeight - layoutHeight);
                }
                scaleY = layoutHeight / height;
                scaleX = layoutWidth / width;
            }
            layer.setWidth(width);
            layer.setHeight(height);
            layer.setScaleX(scaleX);
            layer.setScaleY(scaleY);
            layer.setTranslationX(translationX);
            layer.setTranslationY(translationY);
            layer.setAngle(baseImage.getAngle());
        }
    }

    public final LutResource snapshotGlobalFilter() {
        // Starts a global filter edit: selects the photo, hides the border and icons, blocks
        // switching, queues a level 2 snapshot and saves workingProject.
        String key = "snapshot_key_level_2";
        if (this.photoModel != null) {
            this.maskController.setCurrentSticker(findElementByModel(this.photoModel));
        }
        this.maskController.setShowBorderAndIcon(false);
        this.maskController.setCanChangeSticker(false);
        this.maskController.invalidate();
        this.snapshotKey = key;
        this.glEngine.queueEvent(new SnapshotEvent(true, key), true);
        this.workingProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
        if (!(this.project == null || this.project.getGlobalFilter() == null)) {
            // Returns a copy of the current filter, or null when there is none.
            return new LutResource(this.project.getGlobalFilter());
        }
        return null;
    }

    public final void clearGlobalFilter() {
        // Resets the global filter to id "none" with no LUT or blend, drops "global_blend" from
        // the order, and applies the copy queued on the GL thread. Without a filter nothing
        // changes.
        ProjectTemplate newProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
        LutResource glbFilter = newProject.getGlobalFilter();
        if (glbFilter != null) {
            glbFilter.setCategoryIdList(null);
            glbFilter.setId("none");
            glbFilter.setLutPath(null);
            glbFilter.setBlendPath(null);
            glbFilter.setHasLut(false);
            glbFilter.setHasBlend(false);
            newProject.getLayerKeyList().remove("global_blend");
            applyProject(newProject, false, true, null, false);
        }
    }

    public final void setStrokeWidth(int strokeWidth) {
        // The photo eraser gets the width in eraserMode or while a sticker is isolated; otherwise
        // the sticker eraser does.
        if (this.eraserMode || this.editingSticker) {
            this.eraserView.setStrokeWidth(strokeWidth);
        } else {
            this.stickerEraserView.setStrokeWidth(strokeWidth);
        }
    }

    public final void beginEdit(boolean keepCurrentSticker) {
        // Starts a text or sticker edit session: a level 2 snapshot, no switching, callbackEnabled
        // on, and workingProject saved for revertEdit.
        this.snapshotKey = "snapshot_key_level_2";
        this.glEngine.queueEvent(new SnapshotEvent(true, this.snapshotKey), true);
        this.maskController.setCanChangeSticker(false);
        this.callbackEnabled = true;
        // false also clears the selection.
        if (!keepCurrentSticker) {
            this.maskController.setCurrentSticker(null);
            this.maskController.invalidate();
        }
        this.workingProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
    }

    public final void addElementSticker(String id, List<String> categoryIds, BaseSticker baseStickerInst) {
        // Only TextSticker and StyleTextElement are accepted; other elements return at once.
        if (baseStickerInst instanceof TextSticker) {
        } else if (baseStickerInst instanceof StyleTextElement) {
        } else {
            return;
        }
        // The element is drawn into a bitmap of its own size, kept as pendingBitmap, and committed
        // as a new layer with blend mode 1.
        Bitmap result = Bitmap.createBitmap(baseStickerInst.getWidth(), baseStickerInst.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas target = new Canvas(result);
        target.setDrawFilter(this.drawFilter);
        this.pendingBitmap = result;
        baseStickerInst.draw(target, false);
        this.currentId = id;
        // Style text layers get resource type "4"; custom text gets none.
        StickerLayer layer = new StickerLayer("", baseStickerInst instanceof StyleTextElement ? "4" : null, categoryIds);
        layer.setBlendMode(1);
        layer.setElement(baseStickerInst);
        commitSticker(layer, result, null);
    }

    public final void refreshElementModel(final BaseSticker baseSticker) {
        // Re-renders a text element on the GL thread and swaps the new bitmap and its current
        // transform into the element's model. Elements without a model are ignored.
        if (baseSticker instanceof TextSticker) {
        } else if (baseSticker instanceof StyleTextElement) {
        } else {
            return;
        }
        final Model model = this.modelMap.get(baseSticker.content);
        if (model != null) {
            if (this.listener != null) {
                this.listener.commitEdit();
            }
            this.glEngine.queueEvent(new Runnable() {
                public final void run() {
                    // A new bitmap is made on each call and also kept as pendingBitmap for
                    // commitEdit to save.
                    Bitmap result = Bitmap.createBitmap(baseSticker.getWidth(), baseSticker.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas target = new Canvas(result);
                    target.setDrawFilter(StickerEditor.this.drawFilter);
                    baseSticker.draw(target, false);
                    model.setTexture(result);
                    StickerEditor.this.pendingBitmap = result;
                    float[] mat = model.getMatrix();
                    StickerEditor.this.computeViewMatrix(baseSticker, mat, true);
                    model.setMatrix(mat);
                    StickerEditor.this.glEngine.requestRenderOnCurrentThread();
                    if (StickerEditor.this.listener != null) {
                        StickerEditor.this.listener.notifyChanged();
                    }
                }
            }, true);
        }
    }

    public final void renderElementTexture(String id, final boolean recreate) {
        // Redraws the current text element into pendingBitmap and uploads it to its model;
        // non-text elements are ignored.
        final BaseSticker current = this.maskController.getCurrentSticker();
        if (current instanceof TextSticker) {
        } else if (current instanceof StyleTextElement) {
        } else {
            return;
        }
        this.currentId = id;
        current.copy();
        this.maskController.invalidate();
        this.glEngine.queueEvent(new Runnable() {
            public final void run() {
                // pendingBitmap is reused unless it is null or recreate is true.
                if (StickerEditor.this.pendingBitmap == null || recreate) {
                    StickerEditor.this.pendingBitmap = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
                }
                Canvas target = new Canvas(StickerEditor.this.pendingBitmap);
                if (StickerEditor.this.clearPaint == null) {
                    StickerEditor.this.clearPaint = new Paint();
                    StickerEditor.this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                target.setDrawFilter(StickerEditor.this.drawFilter);
                // A reused bitmap is cleared with a CLEAR paint first, so old text does not show
                // through.
                target.drawPaint(StickerEditor.this.clearPaint);
                current.draw(target, false);
                Model model = StickerEditor.this.modelMap.get(current.content);
                if (model != null) {
                    model.setTexture(StickerEditor.this.pendingBitmap);
                    float[] mat = model.getMatrix();
                    StickerEditor.this.computeViewMatrix(current, mat, true);
                    model.setMatrix(mat);
                }
                StickerEditor.this.glEngine.requestRenderOnCurrentThread();
            }
        }, true);
    }

    public final StickerLayer duplicateCurrentSticker() {
        // Returns a copy of the current image sticker's layer and starts a session with
        // pendingSticker set. The current element must be non-null.
        BaseSticker current = this.maskController.getCurrentSticker();
        if (this.modelMap.get(current.content) != null) {
            this.pendingSticker = true;
            // Only the sticker list is searched, so a text element finds no layer and null is
            // returned after pendingSticker was already set.
            Iterator<StickerLayer> it = this.project.getStickerList().iterator();
            StickerLayer sl = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                StickerLayer next = it.next();
                if (next != null && current.content.equals(next.getKey())) {
                    sl = next;
                    break;
                }
            }
            if (sl == null) {
                return null;
            }
            StickerLayer result = new StickerLayer(sl);
            this.workingProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
            this.snapshotKey = "snapshot_key_level_2";
            // The snapshot is queued and switching blocked only when a layer was found.
            this.glEngine.queueEvent(new SnapshotEvent(true, this.snapshotKey), true);
            this.maskController.setCanChangeSticker(false);
            return result;
        }
        return null;
    }

    public final void commitSticker(final StickerLayer commitLayer, final Bitmap bitmap, final Runnable completionHandler) {
        // Turns a new element or bitmap into a layer on the GL thread. The bitmap is saved, a key
        // built from the kind and System.nanoTime() is given to layer and element, the key is
        // appended to layerKeys, and the new project is applied.
        if (this.listener != null) {
            this.listener.commitEdit();
        }
        this.glEngine.queueEvent(new Runnable() {
            public final void run() {
                StickerEditor stickerEditor = StickerEditor.this;
                ProjectTemplate newProject = new ProjectTemplate(stickerEditor.project, ProjectBuilder.getAppVersion(stickerEditor.activity));
                BaseSticker baseSticker = commitLayer.getElement();
                String key;
                if (baseSticker != null) {
                    if (baseSticker instanceof TextSticker) {
                        key = "custom_text" + System.nanoTime();
                        TextResource textResLayer = new TextResource(key);
                        textResLayer.setId(stickerEditor.currentId);
                        textResLayer.setElement(baseSticker);
                        textResLayer.setText(((TextSticker) baseSticker).text);
                        textResLayer.setFontUrl(((TextSticker) baseSticker).fontUrl);
                        textResLayer.setFontMd5(((TextSticker) baseSticker).fontMd5);
                        textResLayer.setFontPath(((TextSticker) baseSticker).fontPath);
                        textResLayer.setBlendMode(commitLayer.getBlendMode());
                        textResLayer.setVisible(true);
                        textResLayer.setPath(stickerEditor.saveBitmapToFile(bitmap, true, true, false));
                        // A new text element is centered in the controller at half the fit scale.
                        // A 1000x2000 controller and 500x100 text give min(2, 20) = 2, so the text
                        // ends at scale 1.
                        float fitScale = ((float) stickerEditor.maskController.getWidth()) / baseSticker.getWidth();
                        float heightScale = ((float) stickerEditor.maskController.getHeight()) / baseSticker.getHeight();
                        if (fitScale > heightScale) {
                            fitScale = heightScale;
                        }
                        baseSticker.matrix.postTranslate((stickerEditor.maskController.getWidth() - baseSticker.getWidth()) / 2.0f, (stickerEditor.maskController.getHeight() - baseSticker.getHeight()) / 2.0f);
                        baseSticker.matrix.postScale(fitScale / 2.0f, fitScale / 2.0f, stickerEditor.maskController.getWidth() / 2, stickerEditor.maskController.getHeight() / 2);
                        StickerEditor.writeTransform(textResLayer, baseSticker);
                        baseSticker.content = key;
                        // Font sizes, colors, alignment and shadow are copied from the style into
                        // the layer.
                        StickerEditor.applyTextProperties(((TextSticker) baseSticker).style, textResLayer);
                        newProject.getCustomTextList().add(textResLayer);
                    } else if (baseSticker instanceof StyleTextElement) {
                        key = "style_text" + System.nanoTime();
                        StyleTextLayer styleLayer = new StyleTextLayer(key, commitLayer.getCategoryIdList());
                        styleLayer.setId(stickerEditor.currentId);
                        styleLayer.setElement(baseSticker);
                        styleLayer.setBlendMode(commitLayer.getBlendMode());
                        styleLayer.setVisible(true);
                        styleLayer.setPath(stickerEditor.saveBitmapToFile(bitmap, true, true, false));
                        baseSticker.content = key;
                        styleLayer.setText(((StyleTextElement) baseSticker).text, ((StyleTextElement) baseSticker).textStyle.isHasChangedText());
                        styleLayer.setFontUrl(((StyleTextElement) baseSticker).fontUrl);
                        styleLayer.setBgPath(((StyleTextElement) baseSticker).bgPath);
                        styleLayer.setConfigJsonPath(((StyleTextElement) baseSticker).configJsonPath);
                        styleLayer.setFontPath(((StyleTextElement) baseSticker).fontPath);
                        styleLayer.setBgMd5(((StyleTextElement) baseSticker).bgMd5);
                        styleLayer.setBgUrl(((StyleTextElement) baseSticker).bgUrl);
                        styleLayer.setFontMd5(((StyleTextElement) baseSticker).fontMd5);
                        styleLayer.setJsonMd5(((StyleTextElement) baseSticker).jsonMd5);
                        StickerEditor.writeTransform(styleLayer, baseSticker);
                        newProject.getStyleTextList().add(styleLayer);
                    } else if ("paint".equals(baseSticker.tag)) {
                        // Paint layers keep the transform already on their element.
                        key = "paint" + System.nanoTime();
                        baseSticker.content = key;
                        StickerLayer paintLayer = new StickerLayer(key, "3", commitLayer.getCategoryIdList());
                        paintLayer.setVisible(true);
                        paintLayer.setTransparent(1.0f);
                        paintLayer.setBlendMode(commitLayer.getBlendMode());
                        paintLayer.setElement(baseSticker);
                        paintLayer.setPath(stickerEditor.saveBitmapToFile(bitmap, true, true, false));
                        StickerEditor.writeTransform(paintLayer, baseSticker);
                        newProject.getStickerList().add(paintLayer);
                    } else {
                        // Other element kinds get no key and nothing is added.
                        key = null;
                    }
                    // Paint layers are not selected; other kinds become current with their
                    // buttons.
                    if (!"paint".equals(baseSticker.tag)) {
                        stickerEditor.updateButtonMaskConfig(baseSticker, false);
                        stickerEditor.maskController.setCurrentSticker(baseSticker);
                    }
                } else {
                    // Without an element, the bitmap becomes an image sticker. If it cannot be
                    // saved, the listener is notified and nothing is added.
                    String path = stickerEditor.saveBitmapToFile(bitmap, true, true, false);
                    if (path == null) {
                        if (stickerEditor.listener != null) {
                            stickerEditor.listener.notifyChanged();
                        }
                        return;
                    }
                    key = "sticker" + System.nanoTime() + "_" + commitLayer.getResourceType();
                    StickerLayer stickerLayer = new StickerLayer(key, commitLayer.getResourceType(), commitLayer.getCategoryIdList());
                    stickerLayer.setId(commitLayer.getId());
                    stickerLayer.setTransparent(1.0f);
                    stickerLayer.setVisible(true);
                    stickerLayer.setBlendMode(commitLayer.getBlendMode());
                    stickerLayer.setPath(path);
                    BlankSticker blankSticker = new BlankSticker(stickerEditor.activity, bitmap.getWidth(), bitmap.getHeight());
                    // A fresh element is centered at half the fit scale when its positioned flag
                    // is false.
                    if (!blankSticker.positioned) {
                        float fitScale = ((float) stickerEditor.maskController.getWidth()) / blankSticker.width;
                        float heightScale = ((float) stickerEditor.maskController.getHeight()) / blankSticker.height;
                        if (fitScale > heightScale) {
                            fitScale = heightScale;
                        }
                        blankSticker.matrix.postTranslate((stickerEditor.maskController.getWidth() - blankSticker.width) / 2.0f, (stickerEditor.maskController.getHeight() - blankSticker.height) / 2.0f);
                        blankSticker.matrix.postScale(fitScale / 2.0f, fitScale / 2.0f, stickerEditor.maskController.getWidth() / 2, stickerEditor.maskController.getHeight() / 2);
                        StickerEditor.writeTransform(stickerLayer, blankSticker);
                    }
                    blankSticker.content = key;
                    stickerLayer.setElement(blankSticker);
                    newProject.getStickerList().add(stickerLayer);
                    stickerEditor.maskController.setCurrentSticker(blankSticker);
                }
                if (key != null) {
                    stickerEditor.layerKeys.add(key);
                    newProject.setLayerKeyList(stickerEditor.layerKeys);
                    // Paint layers are applied without a focus key, so they are not selected.
                    if (!key.startsWith("paint")) {
                        stickerEditor.applyProject(newProject, true, true, key, false);
                    } else {
                        stickerEditor.applyProject(newProject, true, true, null, false);
                    }
                }
                // The completion runs on the GL thread after the apply.
                if (completionHandler != null) {
                    completionHandler.run();
                }
            }
        }, true);
    }

    public final void setStickerBlendMode(BaseSticker element, int blendMode) {
        // Changes the shader blend mode of an image or paint sticker. Only the sticker list is
        // searched, and an equal mode does nothing.
        if (element != null) {
            Model model = this.modelMap.get(element.content);
            if (model != null && this.project != null) {
                ProjectTemplate template = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
                Iterator<StickerLayer> it = template.getStickerList().iterator();
                StickerLayer layer = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    StickerLayer sl = it.next();
                    if (sl != null && element.content.equals(sl.getKey())) {
                        layer = sl;
                        break;
                    }
                }
                if (layer != null && layer.getBlendMode() != blendMode) {
                    // The model is updated at once, and the copy is applied queued so the project
                    // records the mode.
                    model.setShaderBlendMode(blendMode);
                    layer.setBlendMode(blendMode);
                    applyProject(template, false, true, null, false);
                }
            }
        }
    }

    /**
     * Key, tag and content of the border element; the same literal appears elsewhere as
     * "border_mask".
     */
    static final String BORDER_MASK_KEY = "border_mask";


    /**
     * Offscreen target that SnapshotEvent links to outputTarget for one render at target size.
     */
    Target snapshotTarget;

    public final void commitEdit(boolean pushNew) {
        // Commits the current element's session. Text layers take the element's text, style,
        // transform and any pendingBitmap; an erased overlay sticker saves framebufferTarget3 as
        // its texture and file.
        final BaseSticker element = maskController.getCurrentSticker();
        if (element == null) return;

        updateButtonMaskConfig(element, false);
        // The eraser is hidden and the controller unlocked before the GL work runs.
        erasingSticker = false;
        updateEraserVisibility(false, false);
        maskController.setLocked(false);

        // 耗时操作放到GL线程执行
        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (element instanceof TextSticker) {
                    // 更新Track的文字数据
                    for (TextResource textResource : project.getCustomTextList()) {
                        // Layers are matched by their element's content; each text layer must have
                        // an element.
                        if (element.content.equals(textResource.getElement().content)) {
                            textResource.setText(((TextSticker) element).text);
                            applyTextProperties(((TextSticker) element).style, textResource);
                            if (!TextUtils.isEmpty(currentId)) textResource.setId(currentId);
                            textResource.setVisible(true);
                            textResource.setFontUrl(((TextSticker) element).fontUrl);
                            textResource.setFontMd5(((TextSticker) element).fontMd5);
                            textResource.setFontPath(((TextSticker) element).fontPath);
                            writeTransform(textResource, element);
                            // pendingBitmap holds the latest render from renderElementTexture or
                            // refreshElementModel; it is saved once and cleared.
                            if (pendingBitmap != null) {
                                textResource.setPath(saveBitmapToFile(pendingBitmap, true, true, false));
                                pendingBitmap = null;
                            }
                            break;
                        }
                    }
                    // currentId is cleared even when no layer matched.
                    currentId = null;
                } else if (element instanceof StyleTextElement) {
                    // 更新StyleText的文字数据
                    for (StyleTextLayer styleTextLayer : project.getStyleTextList()) {
                        if (element.content.equals(styleTextLayer.getElement().content)) {
                            styleTextLayer.setText(((StyleTextElement) element).text,
                                    ((StyleTextElement) element).textStyle.isHasChangedText());
                            if (!TextUtils.isEmpty(currentId)) styleTextLayer.setId(currentId);
                            styleTextLayer.setVisible(true);
                            styleTextLayer.setFontUrl(((StyleTextElement) element).fontUrl);
                            styleTextLayer.setBgPath(((StyleTextElement) element).bgPath);
                            styleTextLayer.setConfigJsonPath(((StyleTextElement) element).configJsonPath);
                            styleTextLayer.setFontPath(((StyleTextElement) element).fontPath);
                            styleTextLayer.setBgMd5(((StyleTextElement) element).bgMd5);
                            styleTextLayer.setBgUrl(((StyleTextElement) element).bgUrl);
                            styleTextLayer.setFontMd5(((StyleTextElement) element).fontMd5);
                            styleTextLayer.setJsonMd5(((StyleTextElement) element).jsonMd5);
                            writeTransform(styleTextLayer, element);
                            if (pendingBitmap != null) {
                                styleTextLayer.setPath(saveBitmapToFile(pendingBitmap, true, true, false));
                                pendingBitmap = null;
                            }
                            break;
                        }
                    }
                    currentId = null;
                } else if (hasStickerErase) {
                    // 保存贴纸的擦除结果
                    for (StickerLayer stickerLayer : project.getStickerList()) {
                        if (element.content.equals(stickerLayer.getElement().content)) {
                            stickerEraserView.clear();

                            Model model = modelMap.get(element.content);
                            // The read buffer holds 4 bytes (RGBA) per pixel of the model's
                            // texture size, matching framebufferTarget3 as resized by beginEdit().
                            byte[] bArr = new byte[(model.getTextureWidth() * model.getTextureHeight()) << 2];
                            framebufferTarget3.nativeReadPixels(bArr);
                            ByteBuffer allocate = ByteBuffer.allocate((model.getTextureWidth() * model.getTextureHeight()) << 2);
                            allocate.put(bArr);
                            allocate.position(0);
                            Bitmap dstBitmap = Bitmap.createBitmap(model.getTextureWidth(), model.getTextureHeight(), Bitmap.Config.ARGB_8888);
                            dstBitmap.copyPixelsFromBuffer(allocate);

                            // The erased framebuffer becomes the model's texture, and the chain is
                            // rebuilt so the sticker renders from it; overlay stickers get their
                            // extra target between the model and outputTarget.
                            model.replaceFramebufferTexture(framebufferTarget3);
                            model.deleteChain();
                            if (isStickerOverlay(element)) {
                                Target buildTarget = getTargetForModel(model);
                                model.addTarget(buildTarget);
                                buildTarget.addTarget(outputTarget);
                            } else {
                                model.addTarget(outputTarget);
                            }

                            // The saved bitmap is recycled after writing.
                            stickerLayer.setPath(saveBitmapToFile(dstBitmap, true, true, true));

                            hasStickerErase = false;
                            break;
                        }
                    }
                }

                final ProjectTemplate eventProject;
                if (pushNew) {
                    // 提交模式: 复制当前项目后提交
                    eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                    pushHistory(eventProject, -1);
                } else {
                    eventProject = project;
                    pushHistory(project, 0);
                }

                // The listener saves the layer bitmap for this element on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.saveLayerBitmap(eventProject, element.content, backgroundBitmap);
                    }
                });

                // The session ends whether or not a layer matched.
                workingProject = null;
            }
        }, false);
    }

    /**
     * 从 workingProject 恢复图层数据和 Model chain
     * 用于取消编辑, 恢复过程在 GL 线程执行
     */
    public final void revertEdit() {
        // The sticker eraser's strokes are dropped first if it was used.
        if (hasStickerErase) {
            stickerEraserView.clear();
        }

        final BaseSticker element = maskController.getCurrentSticker();
        // Without a current element nothing else happens, and hasStickerErase stays set.
        if (element == null) return;

        updateButtonMaskConfig(element, false);
        erasingSticker = false;
        updateEraserVisibility(false, false);
        maskController.setLocked(false);
        // Without workingProject there is nothing to restore, so only the erase flag is cleared.
        if (workingProject != null) {
            glEngine.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (element instanceof TextSticker) {
                        // 清除文字图层的缓存路径
                        for (TextResource textResource : project.getCustomTextList()) {
                            if (textResource.getElement().content.equals(element.content)) {
                                // Clearing the edited text layer's path in project makes the path
                                // check in syncStickers see a change, so the texture reloads from
                                // workingProject's file.
                                textResource.setPath("");
                                if (!TextUtils.isEmpty(textResource.getFontPath())) {
                                    ((TextSticker) textResource.getElement()).style.setTypeface(Typeface.createFromFile(textResource.getFontPath()));
                                }
                                break;
                            }
                        }
                    } else if (element instanceof StyleTextElement) {
                        // 清除样式文字图层的缓存路径
                        for (StyleTextLayer styleTextLayer : project.getStyleTextList()) {
                            if (styleTextLayer.getElement().content.equals(element.content)) {
                                styleTextLayer.setPath("");
                                break;
                            }
                        }
                    } else if (element instanceof BlankSticker && isStickerOverlay(element) && hasStickerErase) {
                        // 还原贴纸的 Model chain
                        for (StickerLayer stickerLayer : project.getStickerList()) {
                            if (stickerLayer.getElement().content.equals(element.content)) {
                                stickerLayer.setPath("");

                                Model model = modelMap.get(stickerLayer.getElement().content);
                                // The chain is rebuilt without stickerEraserTarget before
                                // workingProject is applied.
                                model.deleteChain();
                                Target buildTarget = getTargetForModel(model);
                                model.addTarget(buildTarget);
                                buildTarget.addTarget(outputTarget);

                                break;
                            }
                        }

                        hasStickerErase = false;
                    }

                    // 从 workingProject 重建图层和 Model chain
                    applyProject(workingProject, true, true, null, false);

                    // 恢复选中状态
                    if (maskController.getStickerMaskElements().contains(element)) {
                        maskController.setCurrentSticker(element);
                        updateButtonMaskConfig(element, false);
                    } else {
                        maskController.setCurrentSticker(null);
                    }

                    maskController.postInvalidate();
                    workingProject = null;
                    currentId = null;
                }
            }, true);
        } else {
            hasStickerErase = false;
        }
    }

    public final void beginEdit() {
        // Starts the sticker eraser on the current element. erasingSticker is set even when there
        // is no element or model, in which case nothing else happens.
        erasingSticker = true;

        final BaseSticker element = maskController.getCurrentSticker();
        if (element == null) return;

        final Model model = modelMap.get(element.content);
        if (model == null) return;

        stickerEraserView.setEditElement(element);
        updateEraserVisibility(true, false);
        maskController.setLocked(true);
        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                // framebufferTarget3 is sized to the model texture, which commitEdit relies on
                // when it reads pixels back.
                if (framebufferTarget3 != null) {
                    framebufferTarget3.changedFramebufferSize(model.getTextureWidth(), model.getTextureHeight());
                    // After an earlier erase, the target is relinked once and a render requested
                    // so it holds the current erased state.
                    if (hasStickerErase && stickerEraserTarget != null) {
                        stickerEraserTarget.disconnectTarget(framebufferTarget3);
                        stickerEraserTarget.addTarget(framebufferTarget3);

                        glEngine.requestRenderOnCurrentThread(true);
                    }
                }
            }
        }, false);
    }

    /**
     * 修改当前选中 StickerLayer 的透明度
     */
    public final void setStickerTransparency(float transparency) {
        // Nothing happens without a current element.
        BaseSticker element = maskController.getCurrentSticker();
        if (element == null) return;

        ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));

        // Only image and paint stickers are searched, so text is unaffected. The change is applied
        // queued with no history step and no listener notice.
        for (StickerLayer stickerLayer : eventProject.getStickerList()) {
            if (stickerLayer != null && element.content.equals(stickerLayer.getKey())) {
                stickerLayer.setTransparent(transparency);
                applyProject(eventProject, false, false, null, false);
                return;
            }
        }
    }

    /**
     * 拍快照捕获当前边框遮罩状态（用于 BORDER 操作的撤销）
     */
    public final SvgResource captureBorderMask() {
        // Starts a border edit: level 2 snapshot and workingProject saved, then the border element
        // is selected with its normal buttons.
        snapshotKey = "snapshot_key_level_2";
        glEngine.queueEvent(new SnapshotEvent(true, "snapshot_key_level_2"), true);

        workingProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));

        // 选中边框元素并激活控制点
        maskController.setCanChangeSticker(false);
        if (borderElement != null) {
            maskController.setCurrentSticker(borderElement);
            BaseSticker element = maskController.getCurrentSticker();
            updateButtonMaskConfig(element, false);
        } else {
            maskController.setCurrentSticker(null);
        }
        maskController.invalidate();

        if (project != null) {
            SvgResource borderMask = project.getBorderMask();
            // Returns a copy of the border, or null.
            return borderMask != null ? new SvgResource(borderMask) : null;
        }
        return null;
    }

    /**
     * 编辑结束: 恢复选中状态, 按需提交到历史记录
     */
    public final void finishEdit(boolean commit) {
        // Ends a session: switching is allowed again and the photo element, or none, becomes
        // current.
        maskController.setCanChangeSticker(true);
        // 选中当前照片Layer (设置为 currentSticker 以激活编辑交互)
        if (photoModel != null) {
            BaseSticker photoElement = findElementByModel(photoModel);
            maskController.setCurrentSticker(photoElement);
        } else
            maskController.setCurrentSticker(null);
        maskController.invalidate();
        // true appends a copy of project as a history step; false overwrites entry 0.
        if (commit) {
            ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
            pushHistory(eventProject, -1);
        } else {
            pushHistory(project, 0);
        }
        workingProject = null;
    }

    /**
     * 添加边框蒙版 - 通过回调加载 SVG 图形并生成边框图层
     */
    public final void addBorderMask(SvgResource svgResource) {
        // Requires an SVG path and a color array of at least 4 values.
        if (svgResource.getSvgPath() == null || svgResource.getColor() == null || svgResource.getColor().length < 4)
            return;

        // The listener rasterizes the SVG; without a listener or a bitmap nothing happens.
        final Bitmap shapeBitmap = listener != null ? listener.loadBitmap(svgResource.getSvgPath()) : null;
        if (shapeBitmap == null) return;

        ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        SvgResource border = new SvgResource(svgResource.getCategoryIdList());
        BlankSticker stickerElement = new BlankSticker(activity, shapeBitmap.getWidth(), shapeBitmap.getHeight());

        float scaleX = 1f * maskController.getWidth() / stickerElement.width;
        float scaleY = 1f * maskController.getHeight() / stickerElement.height;
        float scale = scaleX > scaleY ? scaleY : scaleX;
        stickerElement.matrix.postTranslate((maskController.getWidth() - stickerElement.width) / 2f, (maskController.getHeight() - stickerElement.height) / 2f);
        // The border is centered at three quarters of the fit scale: a 1000x1000 controller and
        // 500x250 shape fit at scale 2, ending at 1.5.
        stickerElement.matrix.postScale(scale / 4f * 3f, scale / 4f * 3f, maskController.getWidth() / 2, maskController.getHeight() / 2);

        stickerElement.tag = BORDER_MASK_KEY;
        stickerElement.content = BORDER_MASK_KEY;
        // The key is added only if missing.
        if (!layerKeys.contains(BORDER_MASK_KEY)) layerKeys.add(BORDER_MASK_KEY);
        eventProject.setLayerKeyList(layerKeys);
        writeTransform(border, stickerElement);
        border.setId(svgResource.getId());
        border.setColor(svgResource.getColor());
        border.setSvgPath(svgResource.getSvgPath());
        border.setSavePath(saveBitmapToFile(shapeBitmap, true, true, false));
        border.setVisible(true);
        border.setElement(stickerElement);
        eventProject.setBorderMask(border);

        maskController.setCurrentSticker(stickerElement);
        // The border gets its edit button group.
        updateButtonMaskConfig(stickerElement, true);
        // Applied queued with the listener notified, but no history step is recorded here.
        applyProject(eventProject, false, true, null, false);
    }

    /**
     * 移除边框蒙版图层
     */
    public final void removeBorderMask() {
        // Nothing happens without a border element.
        if (borderElement == null) return;

        ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));

        // The border key leaves layerKeys and the copy, so applyProject deletes its model and
        // target.
        layerKeys.remove(borderElement.content);
        eventProject.setLayerKeyList(layerKeys);
        eventProject.setBorderMask(null);
        maskController.setCurrentSticker(null);
        applyProject(eventProject, false, true, null, false);
    }

    /**
     * 设置边框颜色
     */
    public final void setBorderColor(float[] color) {
        // Needs the border element, model and target; the new color is applied without notifying
        // the listener.
        if (borderElement == null || maskModel == null || borderMaskTarget == null) return;

        ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        SvgResource border = eventProject.getBorderMask();
        if (border != null) {
            border.setColor(color);
        }

        applyProject(eventProject, false, false, null, false);
    }

    /**
     * Reads the rendered canvas on the GL thread; it does nothing until framebufferTarget2 and
     * backgroundModel exist.
     */
    public final void captureCanvas(final BitmapCallback callback) {
        // Nothing happens before the canvas copy and the background model exist.
        if (framebufferTarget2 == null || backgroundModel == null) return;

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.commitEdit();

                // framebufferTarget2 is read at canvas size and cropped to the centered clip rect:
                // a 1080x1920 canvas with a 1080x1440 clip starts at (0, 240).
                int canvasW = canvasWidth;
                int canvasH = canvasHeight;
                int drawW = maskController.getClipWidth();
                int drawH = maskController.getClipHeight();
                byte[] bArr = new byte[(canvasW * canvasH) << 2];
                framebufferTarget2.nativeReadPixels(bArr);
                ByteBuffer allocate = ByteBuffer.allocate((canvasW * canvasH) << 2);
                allocate.put(bArr);
                allocate.position(0);
                Bitmap dstBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
                dstBitmap.copyPixelsFromBuffer(allocate);
                Matrix matrix = new Matrix();
                // A y flip about the clip center turns GL's bottom-up rows upright during the
                // crop.
                matrix.preScale(1f, -1f, drawW / 2f, drawH / 2f);
                Bitmap dstBitmap2 = Bitmap.createBitmap(dstBitmap, (canvasW - drawW) / 2, (canvasH - drawH) / 2, drawW, drawH, matrix, true);
                if (listener != null)
                    listener.notifyChanged();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // The callback runs on the GL thread.
                if (callback != null)
                    callback.onBitmapReady(dstBitmap2);
            }
        }, false);
    }

    /**
     * 将照片应用到画布: 保存图片 → push历史 → 更新GL
     */
    public final void applyPhoto(final Bitmap bitmap) {
        if (listener != null)
            listener.commitEdit();

        // 检查当前选中的是否是Photo图层
        final boolean isPhotoSelected = (findElementByModel(photoModel) == maskController.getCurrentSticker());

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The bitmap is recycled once saved; only its width and height are read later.
                String path = saveBitmapToFile(bitmap, true, true, true);

                ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                PhotoLayer photoTrack = eventProject.getPhoto();


                int bgProportionX;
                int bgProportionY;
                BackgroundResource background = eventProject.getBackground();
                // An image background keeps its texture size as the area. A default white one is
                // regenerated at the bitmap's size, reduced by createBlankBitmap, with the full
                // size stored as proportion.
                if (!background.isUseDefaultBgColor()) {
                    bgProportionX = backgroundModel.getTextureWidth();
                    bgProportionY = backgroundModel.getTextureHeight();
                } else {
                    bgProportionX = bitmap.getWidth();
                    bgProportionY = bitmap.getHeight();
                    Bitmap bgBitmap = bitmap;
                    bgBitmap = createBlankBitmap(bgBitmap.getWidth(), bgBitmap.getHeight());
                    background.setPath(saveBitmapToFile(bgBitmap, true, true, false));

                    // 更新背景纹理的实际像素尺寸
                    background.setProportionY(bgProportionY);
                    background.setProportionX(bgProportionX);
                }

                // 存储Photo的显示比例和偏移
                layoutPhoto(photoTrack, canvasWidth, canvasHeight, bgProportionX, bgProportionY, bitmap.getWidth(), bitmap.getHeight(), project);
                photoTrack.setPath(path);
                // The step is recorded before applying.
                pushHistory(eventProject, -1);
                applyProject(eventProject, true, true, null, false);

                // 根据原先选中状态恢复选中
                BaseSticker newPhotoElement = findElementByModel(photoModel);
                if (isPhotoSelected && newPhotoElement != null) {
                    maskController.setCurrentSticker(newPhotoElement);
                    maskController.postInvalidate();
                }
            }
        }, true);
    }

    /**
     * 截取当前渲染画面并交给回调
     */
    public final void takeSnapshot() {
        // 拍快照保存
        snapshotKey = "snapshot_key_temp";
        // The temporary snapshot is rendered without reading pixels.
        glEngine.queueEvent(new SnapshotEvent(false, "snapshot_key_temp"), true);

        // 隐藏边框和图标
        maskController.setShowBorderAndIcon(false);
        maskController.invalidate();

        List<BaseSticker> stickerMaskElements = maskController.getStickerMaskElements();
        if (!stickerMaskElements.isEmpty()) {
            // The lookup has no effect on the steps that follow.
            stickerMaskElements.get(stickerMaskElements.size() - 1);
        }
        // 将当前变换交给回调
        final Pair<String, Matrix> pair = getPaintPair();
        if (listener != null)
            listener.applyTransform(pair);

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.commitEdit();

                // readFramebuffer(true, ...) crops to cropRect, so only the background area is
                // kept; the cache entry is then removed.
                final Bitmap snapshot = readFramebuffer(true, 0, 0);
                bitmapCache.remove("snapshot_key_temp");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.notifyChanged();
                            listener.replaceBitmap(snapshot);
                        }
                    }
                });
            }
        }, false);
    }

    // ─── Context ────────────────────────────────────────────────────────


    // ─── Callback ───────────────────────────────────────────────────────


    // ─── Models ─────────────────────────────────────────────────────────

    Model paintModel;

    // ─── Project Data ──────────────────────────────────────────────────


    // ─── State Flags ────────────────────────────────────────────────────


    // ─── Canvas Dimensions ──────────────────────────────────────────────


    // ─── UI Components ──────────────────────────────────────────────────


    // ─── Framebuffer ────────────────────────────────────────────────────


    // ─── Background Bitmap ──────────────────────────────────────────────


    // ─── Model Map (content -> Model) ───────────────────────────────────


    // ═════════════════════════════════════════════════════════════════════
    // Layer Add Operations
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Adds a paint bitmap to the project at the given position.
     */
    public final void addStickerBitmap(final Bitmap bitmap, final Point initialPos, final List<String> categoryIds) {
        // Adds or replaces a paint layer. A null position does nothing, and the border and icons
        // are shown.
        maskController.setShowBorderAndIcon(true);

        if (initialPos != null) {
            // getPaintPair is non-null only when the top element is a paint layer.
            boolean needRelayout = getPaintPair() != null;
            if (needRelayout) {
                // The topmost element is a paint layer: replace its bitmap
                BaseSticker last = maskController.getStickerMaskElements().get(
                        maskController.getStickerMaskElements().size() - 1);
                final ProjectTemplate snapshot = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                for (final StickerLayer stickerLayer : snapshot.getStickerList()) {
                    if (!last.content.equals(stickerLayer.getElement().content)) {
                        continue;
                    }
                    Matrix matrix = last.matrix;
                    // The matrix becomes a plain translation, so rotation, scale and flip are
                    // dropped.
                    matrix.reset();
                    if (last.flipX) {
                        last.flipX = false;
                    }
                    last.setWidth(bitmap.getWidth());
                    last.setHeight(bitmap.getHeight());
                    matrix.postTranslate(initialPos.x, initialPos.y);
                    writeTransform(stickerLayer, last);
                    stickerLayer.setPath(saveBitmapToFile(bitmap, true, true, false));
                    // The new category ids are added to the layer's list.
                    stickerLayer.addCategoryIdList(categoryIds);
                    glEngine.queueEvent(new Runnable() {
                        public final void run() {
                            applyProject(snapshot, true, true, null, false);
                            // History records the applied copy after the queued apply, and the
                            // photo is reselected on the UI thread.
                            pushHistory(snapshot, -1);
                            activity.runOnUiThread(new Runnable() {
                                public final void run() {
                                    if (photoModel != null) {
                                        BaseSticker sticker = findElementByModel(photoModel);
                                        maskController.setCurrentSticker(sticker);
                                    } else {
                                        maskController.setCurrentSticker(null);
                                    }
                                    maskController.invalidate();
                                }
                            });
                        }
                    }, true);
                    // Returns after the first matching layer; if none matches, nothing happens.
                    return;
                }
            } else {
                // Otherwise a hidden paint element holding only a translation is committed as a
                // new layer.
                final BlankSticker blankSticker = new BlankSticker(
                        activity, bitmap.getWidth(), bitmap.getHeight());
                blankSticker.tag = "paint";
                Matrix matrix = blankSticker.matrix;
                matrix.reset();
                matrix.postTranslate(initialPos.x, initialPos.y);
                // hidden makes copyStickerState leave its matrix alone.
                blankSticker.hidden = true;
                StickerLayer stickerLayer =
                        new StickerLayer("", "3", categoryIds);
                stickerLayer.setBlendMode(1);
                stickerLayer.setElement(blankSticker);
                commitSticker(stickerLayer, bitmap, new Runnable() {
                    public final void run() {
                        activity.runOnUiThread(new Runnable() {
                            public final void run() {
                                if (photoModel != null) {
                                    BaseSticker s = findElementByModel(photoModel);
                                    maskController.setCurrentSticker(s);
                                } else {
                                    maskController.setCurrentSticker(null);
                                }
                                maskController.invalidate();
                                // History records project after commitSticker has applied the new
                                // layer.
                                ProjectTemplate snap = new ProjectTemplate(project,
                                        ProjectBuilder.getAppVersion(activity));
                                pushHistory(snap, -1);
                            }
                        });
                    }
                });
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    // Border Operations
    // ═════════════════════════════════════════════════════════════════════

    public final void refreshBorder() {
        // Cancels the session through revertEdit, then refreshes the current element's buttons.
        maskController.setShowBorderAndIcon(true);
        revertEdit();

        if (maskController.getCurrentSticker() != null) {
            updateButtonMaskConfig(maskController.getCurrentSticker(), false);
        }

        maskController.invalidate();
    }

    private Pair<String, Matrix> getPaintPair() {
        // Returns the saved path and a copy of the matrix of the top element when it is a paint
        // sticker, else null.
        List<BaseSticker> elements = maskController.getStickerMaskElements();
        if (!elements.isEmpty()) {
            BaseSticker last = elements.get(elements.size() - 1);
            Iterator<StickerLayer> it = project.getStickerList().iterator();
            while (it.hasNext()) {
                StickerLayer stickerLayer = it.next();
                BaseSticker element = stickerLayer.getElement();
                if (element != null && element.content.equals(last.content)
                        && "paint".equals(element.tag)) {
                    return new Pair<>(stickerLayer.getPath(), new Matrix(last.matrix));
                }
            }
        }
        return null;
    }

    /**
     * Writes the transforms of all sticker elements back into their layers.
     */
    final void syncStickerElements() {
        // One list holds image, text and style text layers, so a single key search covers all
        // three.
        List list = new ArrayList<>();
        list.addAll(project.getStickerList());
        list.addAll(project.getCustomTextList());
        list.addAll(project.getStyleTextList());
        List<BaseSticker> elements = maskController.getStickerMaskElements();
        // An exception stops the sync silently, leaving later elements unsynced.
        try {
            for (BaseSticker sticker : elements) {
                if (sticker != null) {
                    // The border writes to the project's border mask, which has no model lookup.
                    if (sticker == borderElement && project.getBorderMask() != null) {
                        writeTransform(project.getBorderMask(), sticker);
                        continue;
                    }
                    Model model = modelMap.get(sticker.content);
                    if (model != null) {
                        // The element backed by photoModel writes to the project photo instead of
                        // a sticker layer.
                        if (photoModel != null && model == photoModel) {
                            writeTransform(project.getPhoto(), sticker);
                            continue;
                        }
                        for (StickerLayer layer : (List<StickerLayer>) list) {
                            if (sticker.content.equals(layer.getKey())) {
                                writeTransform(layer, sticker);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Computes a GL transform matrix for a sticker relative to the canvas size.
     */
    final void computeViewMatrix(BaseSticker sticker, float[] matOut, boolean translateFirst) {
        // A null sticker leaves matOut unchanged.
        if (sticker != null) {
            android.opengl.Matrix.setIdentityM(matOut, 0);
            // Builds a clip-space matrix with y scaled by the canvas aspect. Example: canvas and
            // controller 1000x2000 (aspect 2), element 500x500 centered at (750, 1000): tx = (750
            // - 250 - 250) / 1000 * 2 = 0.5, ty = 0, scale x 0.5 and y -0.5.
            int scaledWidth = (int) sticker.getScaledWidth();
            int scaledHeight = (int) sticker.getScaledHeight();
            float aspect = 1.0f * canvasHeight / canvasWidth;
            boolean flipX = sticker.flipX;
            boolean flipY = sticker.flipY;

            PointF center = new PointF();
            center.set(sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
            sticker.mapCenter(center, new float[2], new float[2]);

            // With translateFirst the element rotates about its moved center. Otherwise the
            // translation is rotated too, which the blend overlay layout uses.
            if (translateFirst) {
                android.opengl.Matrix.translateM(matOut, 0,
                        (center.x - scaledWidth / 2.0f - (canvasWidth - scaledWidth) / 2.0f) / canvasWidth * 2.0f,
                        (center.y - scaledHeight / 2.0f - (canvasHeight - scaledHeight) / 2.0f) / -canvasHeight * 2.0f * aspect, 0.0f);
                android.opengl.Matrix.rotateM(matOut, 0, -sticker.getRotateAngle(), 0.0f, 0.0f, 1.0f);
            } else {
                android.opengl.Matrix.rotateM(matOut, 0, -sticker.getRotateAngle(), 0.0f, 0.0f, 1.0f);
                android.opengl.Matrix.translateM(matOut, 0,
                        (center.x - scaledWidth / 2.0f - (canvasWidth - scaledWidth) / 2.0f) / canvasWidth * 2.0f,
                        (center.y - scaledHeight / 2.0f - (canvasHeight - scaledHeight) / 2.0f) / -canvasHeight * 2.0f * aspect, 0.0f);
            }
            // The scale divides by the controller size, and y is negated so screen-down matches
            // GL-down.
            android.opengl.Matrix.scaleM(matOut, 0,
                    1.0f * scaledWidth / maskController.getWidth() * (flipX ? -1 : 1),
                    (flipY ? -1 : 1) * (-1.0f * scaledHeight / maskController.getHeight() * aspect),
                    1.0f);
        }
    }

    public final void editCurrentSticker() {
        // Hands the current element to the listener: text kinds with their layer id (null if not
        // found), image stickers as a render request. Paint elements only get buttons.
        if (listener == null) {
            return;
        }
        BaseSticker sticker = maskController.getCurrentSticker();
        if (sticker == null) {
            return;
        }

        if (sticker instanceof TextSticker) {
            String layerId = null;
            Iterator<TextResource> it = project.getCustomTextList().iterator();
            while (it.hasNext()) {
                TextResource textRes = it.next();
                if (!sticker.content.equals(textRes.getElement().content)) continue;
                layerId = textRes.getId();
                break;
            }
            listener.applyLayerChange(layerId, true, sticker);
        } else if (sticker instanceof StyleTextElement) {
            String layerId = null;
            Iterator<StyleTextLayer> it = project.getStyleTextList().iterator();
            while (it.hasNext()) {
                StyleTextLayer styleTextLayer = it.next();
                if (!sticker.content.equals(styleTextLayer.getElement().content)) continue;
                layerId = styleTextLayer.getId();
                break;
            }
            listener.applyLayerChange(layerId, false, sticker);
        } else if (!"paint".equals(sticker.tag)) {
            listener.requestRender();
        }

        // Every handled element then gets its edit button group.
        updateButtonMaskConfig(sticker, true);
    }

    // ═════════════════════════════════════════════════════════════════════
    // Static matrix utilities (package-visible)
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Computes a GL transform matrix for a sticker relative to the layer's size.
     */
    static void computeTransformMatrix(BaseSticker sticker, float[] matOut, BaseLayer layer) {
        // Maps the element into its layer's box with no aspect factor and no y negation, rotating
        // before translating. Example: layer 1000x500 and element 500x250 centered at (500, 250)
        // give translation 0 and scale 0.5 on both axes.
        android.opengl.Matrix.setIdentityM(matOut, 0);

        int scaledWidth = (int) sticker.getScaledWidth();
        int scaledHeight = (int) sticker.getScaledHeight();
        float pWidth = layer.getWidth();
        float pHeight = layer.getHeight();
        boolean flipping = sticker.flipX;
        boolean flipY = sticker.flipY;

        PointF translationPt = new PointF();
        translationPt.set(sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
        sticker.mapCenter(translationPt, new float[2], new float[2]);

        android.opengl.Matrix.rotateM(matOut, 0, -sticker.getRotateAngle(), 0, 0, 1);

        float tx = (translationPt.x - scaledWidth / 2.0f
                - (pWidth - scaledWidth) / 2.0f) / pWidth * 2.0f;
        float ty = (translationPt.y - scaledHeight / 2.0f
                - (pHeight - scaledHeight) / 2.0f) / pHeight * 2.0f;
        android.opengl.Matrix.translateM(matOut, 0, tx, ty, 0);

        android.opengl.Matrix.scaleM(matOut, 0,
                (flipping ? -1 : 1) * (scaledWidth * 1.0f / pWidth),
                (flipY ? -1 : 1) * (scaledHeight * 1.0f / pHeight),
                1);
    }

    /**
     * Applies a layer's stored transform to the sticker's matrix.
     */
    static void readTransform(BaseLayer layer, BaseSticker sticker) {
        // Rebuilds the element's matrix from the stored width, height, scales, angle, translation
        // and flip.
        Matrix m = sticker.matrix;
        sticker.setWidth((int) layer.getWidth());
        sticker.setHeight((int) layer.getHeight());

        float ax = layer.getScaleX();
        float ay = layer.getScaleY();

        // Order: scale, rotate about the scaled center, translate. Width 200, scaleX 1.5 and
        // translationX 350 put the center x at 350 + 150 = 500.
        m.reset();
        m.postScale(ax, ay);
        m.postRotate(layer.getAngle(), ax * layer.getWidth() / 2.0f, ay * layer.getHeight() / 2.0f);
        m.postTranslate(layer.getTranslationX(), layer.getTranslationY());

        // Horizontal flip around the layer's center
        if (layer.getHorFlip() == 1) {
            m.preScale(-1.0f, 1.0f, layer.getWidth() / 2.0f, layer.getHeight() / 2.0f);
        }

        // Only horizontal flips are stored; flipY is left untouched.
        sticker.flipX = (layer.getHorFlip() == 1);
    }

    /**
     * Reads a sticker's transform back into a layer.
     */
    static void writeTransform(BaseLayer layer, BaseSticker sticker) {
        // This is the inverse of readTransform. scaleX * width equals scaledWidth, so the stored
        // translation plus half the scaled size gives back the center. For example, width 200 and
        // scaledWidth 300 give scaleX 1.5. A center x of 500 stores translationX 350, and
        // readTransform rebuilds 350 + 1.5 * 200 / 2 = 500. A zero sticker width makes the scales
        // Infinity or NaN.
        layer.setWidth(sticker.getWidth());
        layer.setHeight(sticker.getHeight());
        layer.setAngle(sticker.getRotateAngle());
        layer.setHorFlip(sticker.flipX ? 1 : 0);

        float scaledWidth = sticker.getScaledWidth();
        float scaledHeight = sticker.getScaledHeight();
        PointF translationPt = new PointF();
        translationPt.set(sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
        sticker.mapCenter(translationPt, new float[2], new float[2]);

        layer.setTranslationX(translationPt.x - scaledWidth / 2.0f);
        layer.setTranslationY(translationPt.y - scaledHeight / 2.0f);
        layer.setScaleX(scaledWidth / sticker.getWidth());
        layer.setScaleY(scaledHeight / sticker.getHeight());
    }

    /**
     * Applies text style properties to a text resource.
     */
    static void applyTextProperties(TextStyle style, TextResource resource) {
        resource.setMaxTextSize(style.getMaxTextSizePixels());
        resource.setMinTextSize(style.getMinTextSizePixels());
        resource.setNormalTextSize(style.getNormalTextSizePixels());
        resource.setLineSpacingMultiplier(style.getLineSpacingMultiplier());
        resource.setLineSpacingExtra(style.getLineSpacingExtra());
        resource.setLetterSpace(style.getLetterSpace());

        resource.setTextColor(style.getColor());
        resource.setTextAlpha(style.getAlpha());
        resource.setStokeColor(style.getStokeColor());
        resource.setTextStokeWidth(style.getTextStokeWidth());

        // Alignment maps NORMAL to 0, OPPOSITE to 1 and CENTER to 2; any other value leaves the
        // stored alignment unchanged.
        Layout.Alignment alignment = style.getAlignment();
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            resource.setAlignment(0);
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            resource.setAlignment(1);
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            resource.setAlignment(2);
        }

        resource.setShadowX(style.getShadowX());
        resource.setShadowY(style.getShadowY());
        resource.setShadowRadius(style.getShadowRadius());
        resource.setShadowColor(style.getShadowColor());
        resource.setShadowAlpha(style.getShadowAlpha());
        resource.setHasChangedText(style.isHasChangedText());
    }

    /**
     * Reads text properties from a text resource into a TextStyle.
     * Inverse of {@link #applyTextProperties(TextStyle, TextResource)}.
     */
    private static void readTextProperties(TextStyle style, TextResource resource) {
        style.setMaxTextSizePixels(resource.getMaxTextSize());
        style.setMinTextSizePixels(resource.getMinTextSize());
        style.setNormalTextSizePixels(resource.getNormalTextSize());
        style.setLineSpacingMultiplier(resource.getLineSpacingMultiplier());
        style.setLineSpacingExtra(resource.getLineSpacingExtra());
        style.setLetterSpace(resource.getLetterSpace());
        style.setColor(resource.getTextColor());
        style.setAlpha(resource.getTextAlpha());
        style.setStokeColor(resource.getStokeColor());
        style.setTextStokeWidth(resource.getTextStokeWidth());

        // Stored values other than 0 to 2 leave the style's alignment unchanged.
        if (resource.getAlignment() == 0) {
            style.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        } else if (resource.getAlignment() == 1) {
            style.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        } else if (resource.getAlignment() == 2) {
            style.setAlignment(Layout.Alignment.ALIGN_CENTER);
        }

        style.setShadowX2Px(resource.getShadowX());
        style.setShadowY2Px(resource.getShadowY());
        style.setShadowRadius(resource.getShadowRadius());
        style.setShadowColor(resource.getShadowColor());
        style.setShadowAlpha(resource.getShadowAlpha());
        style.setHasChangedText(resource.isHasChangedText());
    }

    /**
     * Build a preview rect matrix for a sticker/text/customText sticker.
     */
    private Matrix buildPreviewMatrix(BaseSticker sticker) {
        // The points filled by fillFlipMatrix are mapped through a copy of the element matrix, and
        // their bounds give its on-screen box.
        final float[] flipValues = new float[16];
        final float[] mappedPoints = new float[16];

        sticker.fillFlipMatrix(flipValues);
        Matrix matrix = new Matrix(sticker.matrix);
        matrix.mapPoints(mappedPoints, flipValues);

        int clipHeight = maskController.getClipHeight();
        int clipWidth = maskController.getClipWidth();
        maskController.getWidth();
        maskController.getHeight();

        PointF temp = new PointF();
        temp.set(sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);

        float maxX = Math.max(mappedPoints[0], Math.max(mappedPoints[2],
                Math.max(mappedPoints[4], mappedPoints[6])));
        float minX = Math.min(mappedPoints[0], Math.min(mappedPoints[2],
                Math.min(mappedPoints[4], mappedPoints[6])));
        float minY = Math.min(mappedPoints[1], Math.min(mappedPoints[3],
                Math.min(mappedPoints[5], mappedPoints[7])));
        float maxY = Math.max(mappedPoints[1], Math.max(mappedPoints[3],
                Math.max(mappedPoints[5], mappedPoints[7])));

        float width = maxX - minX;
        float height = maxY - minY;

        // The box is moved to the origin, scaled to 75% of the clip rect and centered in it. A
        // 400x200 box in a 1000x1000 clip gets scale min(750 / 400, 750 / 200) = 1.875, so 750x375
        // at (125, 312.5).
        matrix.postTranslate(-minX, -minY);
        float scale = Math.min(
                (clipWidth * 0.75f) / width,
                (clipHeight * 0.75f) / height);
        matrix.postScale(scale, scale);
        matrix.postTranslate(
                (clipWidth - width * scale) / 2.0f,
                (clipHeight - height * scale) / 2.0f);
        // The clip rect is centered in the controller, so its margin is added last.
        matrix.postTranslate(
                (maskController.getWidth() - clipWidth) / 2.0f,
                (maskController.getHeight() - clipHeight) / 2.0f);
        return matrix;
    }

    // ═════════════════════════════════════════════════════════════════════
    // Helpers
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Returns (or lazily creates) a Target for a model's framebuffer.
     */
    final Target getTargetForModel(Model model) {
        // Targets made here use the output size, targetWidth x targetHeight.
        Target target = modelTargets.get(model);
        if (target == null) {
            target = new Target("transparent_filter", targetWidth, targetHeight);
            modelTargets.put(model, target);
        }
        return target;
    }

    /**
     * Check if a sticker element is an overlay sticker (not the photo or border model).
     */
    final boolean isStickerOverlay(BaseSticker sticker) {
        // Only BlankSticker elements tagged "sticker" with a model count; paint, text, photo and
        // border elements do not.
        if (sticker instanceof BlankSticker
                && "sticker".equals(sticker.tag)
                && modelMap.get(sticker.content) != null) {
            Model model = modelMap.get(sticker.content);
            return model != photoModel && model != maskModel;
        }
        return false;
    }

    /**
     * Check if a model corresponds to a sticker element.
     */
    final boolean isModelOnSticker(Model model) {
        // Returns the overlay test for the first element mapped to the model; null, photo and mask
        // models give false.
        if (model == null || model == photoModel || model == maskModel) {
            return false;
        }
        for (BaseSticker sticker : maskController.getStickerMaskElements()) {
            if (sticker == null || modelMap.get(sticker.content) == null) {
                continue;
            }
            Model mapped = modelMap.get(sticker.content);
            if (mapped == model) {
                return isStickerOverlay(sticker);
            }
        }
        return false;
    }

    /**
     * Find the sticker element that corresponds to the given model.
     */
    final BaseSticker findElementByModel(Model model) {
        // Returns the first element whose model matches.
        if (model == null) {
            return null;
        }
        List<BaseSticker> elements = maskController.getStickerMaskElements();
        // An exception during the scan is swallowed and yields null.
        try {
            for (BaseSticker sticker : elements) {
                if (sticker == null) continue;
                Model mapped = modelMap.get(sticker.content);
                if (mapped == null) continue;
                if (mapped == model) {
                    return sticker;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Update the button mask config based on which button group should show.
     */
    final void updateButtonMaskConfig(BaseSticker sticker, boolean isEdit) {
        // Nothing happens without an element or listener.
        if (sticker == null || listener == null) {
            return;
        }

        // Group indices from listener.getLayerGroups: 0 and 1 for text (normal or edit), 2 and 3
        // for image stickers (normal, or edit and pending duplicate), 4 and 5 for the border, 6
        // for paint. Other elements, such as the photo, keep the current buttons.
        List<List<DrawableTouchSticker>> btnMasks = listener.getLayerGroups();
        if (btnMasks == null) {
            return;
        }
        boolean isBorder = "border_mask".equals(sticker.tag);
        boolean isSticker = sticker instanceof BlankSticker
                && "sticker".equals(sticker.tag);
        boolean isPaint = sticker instanceof BlankSticker
                && "paint".equals(sticker.tag);
        boolean isText = sticker instanceof TextSticker
                || sticker instanceof StyleTextElement;

        List<DrawableTouchSticker> activeMask = null;
        if (isBorder) {
            // The border shows its icons but no frame.
            maskController.showBorder = false;
            maskController.showIcon = true;
            if (isEdit) {
                activeMask = btnMasks.get(5);
            } else {
                activeMask = btnMasks.get(4);
            }
        } else if (isSticker) {
            maskController.setShowBorderAndIcon(true);
            if (isEdit || pendingSticker) {
                activeMask = btnMasks.get(3);
            } else {
                activeMask = btnMasks.get(2);
            }
        } else if (isText) {
            maskController.setShowBorderAndIcon(true);
            if (isEdit || callbackEnabled) {
                activeMask = btnMasks.get(1);
            } else {
                activeMask = btnMasks.get(0);
            }
        } else if (isPaint) {
            maskController.setShowBorderAndIcon(true);
            activeMask = btnMasks.get(6);
        }

        if (activeMask != null) {
            maskController.setButtomMaskConfig(activeMask);
        }
    }

    /**
     * Creates a white bitmap of the given size reduced by the factor from {@link GcdCalculator}.
     */
    static Bitmap createBlankBitmap(int width, int height) {
        // The divisor must be positive.
        int divisor = GcdCalculator.gcd(width, height);
        Bitmap bitmap = Bitmap.createBitmap(
                width / divisor, height / divisor, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        return bitmap;
    }

    private static final String KEY_SNAPSHOT_RESTORE = "snapshot_key_level_2";
    private static final String KEY_SNAPSHOT_EDIT = "snapshot_key_level_3";
    /**
     * historyStack keeps at most this many states, and older ones are dropped from the front.
     */
    private static final int MAX_HISTORY_STEPS = 15;


    // Sticker matrix saved while its mask is being edited
    private Matrix matrix;


    Target layerTarget;
    Model baseModel;
    /**
     * SnapshotEvent and resetChainAndRender act on this model only when it is non-null.
     */
    Model chainModel;








    /**
     * Restore mode isolates photoModel. Edit mode isolates the current sticker's model.
     * restoreAfterSnapshot undoes either state.
     */
    public final void applySnapshot(boolean isRestore) {
        // Restore mode uses the level 2 key, edit mode the level 3 key.
        if (isRestore) {
            snapshotKey = KEY_SNAPSHOT_RESTORE;
            glEngine.queueEvent(new SnapshotEvent(true, KEY_SNAPSHOT_RESTORE), true);
        } else {
            snapshotKey = KEY_SNAPSHOT_EDIT;
            glEngine.queueEvent(new SnapshotEvent(true, KEY_SNAPSHOT_EDIT), true);
        }

        if (isRestore) {
            // Restore mode selects and locks the photo, and the filter tasks then work on
            // photoModel.
            if (photoModel != null) {
                maskController.setCurrentSticker(findElementByModel(photoModel));
            }
            maskController.setShowBorderAndIcon(false);
            maskController.setCanChangeSticker(false);
            maskController.invalidate();

            activeModel = photoModel;
            eraserMode = true;
        } else {
            final BaseSticker currentSticker = maskController.getCurrentSticker();
            // Edit mode needs a current element with a model; otherwise it returns after the
            // snapshot was queued.
            if (currentSticker == null || modelMap.get(currentSticker.content) == null) return;

            activeModel = modelMap.get(currentSticker.content);
            editingSticker = true;
            // The element's matrix is saved in matrix and replaced by a preview fit at 75% of the
            // clip; restoreAfterSnapshot puts it back.
            matrix = new Matrix(currentSticker.matrix);

            Matrix previewMatrix = buildPreviewMatrix(currentSticker);
            currentSticker.matrix.set(previewMatrix);

            maskController.setLocked(true);
            maskController.setShowBorderAndIcon(false);
            maskController.invalidate();

            // After a sticker erase, the isolate is marked and both erasers are hidden.
            if (hasStickerErase) {
                hasEraserEdit = true;
                updateEraserVisibility(false, false);
            }

            glEngine.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (blendOverlayModel != null) {
                        // A blend overlay left from an earlier edit is removed first.
                        glEngine.deleteModelAndChain(blendOverlayModel);
                        blendOverlayModel = null;
                    }

                    // The model's blend mode is saved and forced to 1 with GL blending, and the
                    // global blend model is hidden.
                    savedBlendMode = activeModel.getShaderBlendMode();
                    activeModel.setShaderBlendMode(1);
                    activeModel.nativeEnableGLBlend(true);
                    if (blendModel != null) {
                        blendModel.disable(0);
                    }

                    // Hide every other layer, remembering its previous state
                    indexMap.clear();
                    for (BaseSticker sticker : maskController.getStickerMaskElements()) {
                        if (sticker == null || sticker == currentSticker) continue;
                        Model model = modelMap.get(sticker.content);
                        if (model != null) {
                            // disable(0) hides a model and disable(1) shows it, as in
                            // applyStickerState. Each model's prior state is stored by hashCode so
                            // it can be restored.
                            indexMap.put(model.hashCode(), model.nativeIsDisable());
                            model.disable(0);
                        }
                    }

                    for (Pair<Model, Target> pair : colorFilterModels.values()) {
                        Model model = pair.first;
                        indexMap.put(model.hashCode(), model.nativeIsDisable());
                        model.disable(0);
                    }

                    float[] mat = new float[16];
                    // The model matrix follows the preview transform just set on the element.
                    computeViewMatrix(currentSticker, mat, true);
                    activeModel.setMatrix(mat);

                    // A dark gray clear color, 36/255 per channel, sits behind the isolated
                    // element.
                    outputTarget.nativeSetClearColor(
                            36.0f / 255.0f, 36.0f / 255.0f, 36.0f / 255.0f, 1.0f);
                    glEngine.requestRenderOnCurrentThread();
                }
            }, true);
        }
    }

    public final void restoreAfterSnapshot() {
        // Ends an isolated edit. For a pending duplicate only the snapshot key is reset; otherwise
        // cached snapshots are recycled.
        if (pendingSticker && editingSticker) {
            snapshotKey = KEY_SNAPSHOT_RESTORE;
        } else {
            releaseBitmaps();
        }

        editingSticker = false;
        eraserMode = false;

        if (activeModel != null) {
            activeModel.setShaderBlendMode(savedBlendMode);
        }
        savedBlendMode = 1;

        // Computed here, before the GL event runs, because that event sets activeModel to null.
        // photoModel counts as photo mode, not sticker mode.
        final boolean wasOnSticker = activeModel != null && activeModel != photoModel;
        // In sticker mode the element gets its saved matrix back, which applySnapshot(false) must
        // have stored.
        if (wasOnSticker) {
            BaseSticker currentSticker = maskController.getCurrentSticker();
            currentSticker.matrix.set(matrix);
            maskController.setShowBorderAndIcon(!erasingSticker);
        } else {
            maskController.setShowBorderAndIcon(true);
            maskController.setCanChangeSticker(true);
        }

        // The sticker eraser stays visible only if erasingSticker is still set.
        updateEraserVisibility(erasingSticker, false);

        eraserDirty = false;
        eraserTextureId = -1;
        eraserView.clear();
        maskController.setLocked(false);

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (blendOverlayTarget != null) {
                    blendOverlayTarget.setParam("use_matrix_for_blend", 0);
                    // The blend target stops using its driving model.
                    blendOverlayTarget.setDrivingModel(null);
                }
                if (blendOverlayModel != null) {
                    glEngine.deleteModelAndChain(blendOverlayModel);
                    blendOverlayModel = null;
                }
                // The global blend model is shown again.
                if (blendModel != null) {
                    blendModel.disable(1);
                }
                if (wasOnSticker) {
                    // Restore the layers hidden while editing
                    for (BaseSticker sticker : maskController.getStickerMaskElements()) {
                        if (sticker == null) continue;
                        Model model = modelMap.get(sticker.content);
                        if (model == null) continue;

                        Integer originalIndex = indexMap.get(model.hashCode());
                        if (originalIndex != null) {
                            // Models with no stored state are shown.
                            model.disable(originalIndex);
                        } else {
                            model.disable(1);
                        }
                    }

                    for (Pair<Model, Target> pair : colorFilterModels.values()) {
                        Model model = pair.first;
                        Integer originalIndex = indexMap.get(model.hashCode());
                        if (originalIndex != null) {
                            model.disable(originalIndex);
                        } else {
                            model.disable(1);
                        }
                    }

                    float[] mat = new float[16];
                    BaseSticker sticker = maskController.getCurrentSticker();
                    computeViewMatrix(sticker, mat, true);
                    // The restored transform is written to the matching sticker layer; text layers
                    // are not in this list.
                    for (StickerLayer stickerLayer : project.getStickerList()) {
                        if (stickerLayer.getElement() == null) continue;

                        String contentType = sticker.content;
                        if (contentType.equals(stickerLayer.getElement().content)) {
                            writeTransform(stickerLayer, sticker);
                        }
                    }

                    if (activeModel != null) {
                        activeModel.setMatrix(mat);
                    }
                }

                activeModel = null;
                if (outputTarget != null) {
                    if (listener != null) {
                        // The clear color goes back to the listener's color, or transparent
                        // without a listener.
                        float[] bgColor = listener.getClearColor();
                        outputTarget.nativeSetClearColor(
                                bgColor[0], bgColor[1], bgColor[2], bgColor[3]);
                    } else {
                        outputTarget.nativeSetClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    }
                }
                glEngine.requestRenderOnCurrentThread();
            }
        }, true);
    }

    public final void applyEditElement() {
        // Shows the photo eraser over the current element; in eraserMode the photo element is made
        // current first.
        if (eraserMode && photoModel != null) {
            maskController.setCurrentSticker(findElementByModel(photoModel));
        }

        BaseSticker currentSticker = maskController.getCurrentSticker();
        if (currentSticker != null) {
            eraserView.setEditElement(currentSticker);
            updateEraserVisibility(false, true);
        }
    }

    public final void setElementVisible(final String key, final boolean visible) {
        // Shows or hides one layer, found by key prefix, on a copy of the project. Showing selects
        // it, hiding clears the selection, and the focus key is passed only when showing.
        maskController.setCanChangeSticker(true);
        maskController.setLocked(false);

        if (visible) {
            selectElementByKey(key);
        } else {
            maskController.setCurrentSticker(null);
            maskController.invalidate();
        }

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));

                // The "photo" key requires a photo layer.
                if (key.equals("photo")) {
                    copy.getPhoto().setVisible(visible);
                } else if (key.startsWith("sticker") || key.startsWith("paint")) {
                    for (StickerLayer stickerLayer : copy.getStickerList()) {
                        if (key.equals(stickerLayer.getKey())) {
                            stickerLayer.setVisible(visible);
                            break;
                        }
                    }
                } else if (key.startsWith("style_text")) {
                    for (StyleTextLayer layer : copy.getStyleTextList()) {
                        if (key.equals(layer.getKey())) {
                            layer.setVisible(visible);
                            break;
                        }
                    }
                } else if (key.startsWith("custom_text")) {
                    for (TextResource textResource : copy.getCustomTextList()) {
                        if (key.equals(textResource.getKey())) {
                            textResource.setVisible(visible);
                            break;
                        }
                    }
                } else if (key.equals("border_mask")) {
                    SvgResource borderMask = copy.getBorderMask();
                    if (borderMask != null && key.equals("border_mask")) {
                        borderMask.setVisible(visible);
                    }
                } else if (key.startsWith("color_layer")) {
                    for (ColorResource colorLayer : copy.getColorLayerList()) {
                        if (key.equals(colorLayer.getKey())) {
                            colorLayer.setVisible(visible);
                            break;
                        }
                    }
                }

                dataChanged = true;
                applyProject(copy, true, true, visible ? key : null, false);
            }
        }, true);
    }

    public final void beginSnapshotEdit() {
        // Selects and locks the photo and queues a level 2 snapshot, then enters restore mode
        // through applySnapshot(true), which repeats the selection and the snapshot.
        if (photoModel != null) {
            maskController.setCurrentSticker(findElementByModel(photoModel));
        }
        maskController.setShowBorderAndIcon(false);
        maskController.setCanChangeSticker(false);
        maskController.invalidate();

        snapshotKey = KEY_SNAPSHOT_RESTORE;
        glEngine.queueEvent(new SnapshotEvent(true, KEY_SNAPSHOT_RESTORE), true);
        applySnapshot(true);
    }

    // Returns the saved file's path, or null when nothing was written.
    final String saveBitmapToFile(Bitmap bitmap, boolean isPng, boolean keepAlpha, boolean recycleAfter) {
        String filePath = null;
        // Files go to the listener's current path, named by System.nanoTime() with ".png" or
        // ".jpg"; without a listener nothing is written.
        String currentPath = listener != null ? listener.getCurrentPath() : null;
        if (currentPath != null) {
            File dir = new File(currentPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String extension = isPng ? ".png" : ".jpg";
            String fileName = System.nanoTime() + extension;
            filePath = currentPath + File.separator + fileName;
            if (bitmap != null) {
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(filePath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // setPremultiplied(keepAlpha) runs before compress on API 19 and later.
                        bitmap.setPremultiplied(keepAlpha);
                    }
                    // Quality 100; PNG ignores it.
                    bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos);
                    // When recycleAfter is true the bitmap is recycled after a successful
                    // compress, so callers must not use it afterwards.
                    if (recycleAfter) {
                        bitmap.recycle();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    filePath = null;
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException ioe2) {
                            ioe2.printStackTrace();
                        }
                    }
                }
            } else {
                filePath = null;
            }
        }
        return filePath;
    }

    public final void undo() {
        // Ignored during a gesture or at the first step. The previous state is copied and applied
        // queued, and history itself is not changed.
        if (maskController.operationStarted) return;
        if (currentIndex <= 0) {
            return;
        }

        currentIndex--;
        ProjectTemplate restored = historyStack.get(currentIndex);
        ProjectTemplate copy = new ProjectTemplate(restored, ProjectBuilder.getAppVersion(activity));
        maskController.setCurrentSticker(null);
        // keepCurrentSelection true makes the photo current after the apply when there is no focus
        // key.
        applyProject(copy, false, true, null, true);

        if (listener != null) {
            listener.updateHistoryState(historyStack.size() - 1, currentIndex);
        }
    }

    public final void redo() {
        // Ignored during a gesture or at the last step.
        if (maskController.operationStarted) return;
        if (currentIndex >= historyStack.size() - 1) {
            return;
        }

        currentIndex++;
        maskController.setCurrentSticker(null);
        ProjectTemplate restored = historyStack.get(currentIndex);
        ProjectTemplate copy = new ProjectTemplate(restored, ProjectBuilder.getAppVersion(activity));
        applyProject(copy, false, true, null, true);

        if (listener != null) {
            listener.updateHistoryState(historyStack.size() - 1, currentIndex);
        }
    }

    public final void pushHistory(ProjectTemplate projectState, int stepIndex) {
        // Drop the redo branch before recording a new step
        if (currentIndex < historyStack.size() - 1) {
            historyStack = new ArrayList<>(historyStack.subList(0, currentIndex + 1));
        }

        // A valid stepIndex replaces that entry, and -1 appends. Example: 15 states at index 14
        // plus an append gives 16, trimmed to the last 15, with currentIndex 14.
        if (stepIndex >= 0 && stepIndex < historyStack.size()) {
            historyStack.set(stepIndex, projectState);
        } else {
            historyStack.add(projectState);
        }

        int size = historyStack.size();
        if (size > MAX_HISTORY_STEPS) {
            historyStack = new ArrayList<>(historyStack.subList(size - MAX_HISTORY_STEPS, size));
        }

        currentIndex = historyStack.size() - 1;
        // The listener hears the new last index and current index on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.updateHistoryState(historyStack.size() - 1, currentIndex);
                }
            }
        });
    }

    private void clearCacheFiles() {
        // Deletes the files directly inside the listener's current path; nested folders are not
        // emptied.
        String currentPath = listener != null ? listener.getCurrentPath() : null;
        if (currentPath != null) {
            File dir = new File(currentPath);
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
        }
    }

    final void detachTarget(Target target) {
        // Removes target from every element model's chain and drops its own outgoing links, so it
        // can be attached at one new place.
        for (BaseSticker element : maskController.getStickerMaskElements()) {
            if (element == null) continue;
            Model model = modelMap.get(element.content);
            if (model != null) {
                model.disconnectWrapTargetFor(target);
                model.deleteTarget(target);
            }
        }
        target.disconnect();
    }

    public final void selectElementByKey(String key) {
        // "photo" is resolved through photoModel. Any other key is matched against sticker
        // content, and no match clears the selection.
        if (!key.equals("photo")) {
            // Elements are matched by content.
            for (BaseSticker sticker : maskController.getStickerMaskElements()) {
                if (key.equals(sticker.content)) {
                    maskController.setCurrentSticker(sticker);
                    updateButtonMaskConfig(sticker, false);
                    return;
                }
            }

            maskController.setCurrentSticker(null);
            maskController.invalidate();
        } else {
            BaseSticker photoSticker = findElementByModel(photoModel);
            if (photoSticker != null) {
                maskController.setCurrentSticker(photoSticker);
                maskController.invalidate();
            }
        }
    }

    public final void deselectAndRefresh(String layerName) {
        // Clears the selection and unlocks the controller, then queues RemoveLayerTask for the
        // layer.
        maskController.setCanChangeSticker(true);
        maskController.setLocked(false);
        maskController.setCurrentSticker(null);
        maskController.invalidate();

        glEngine.queueEvent(new RemoveLayerTask(this, layerName), true);
    }

    final void notifyElementSelected(BaseSticker sticker) {
        // The sticker backing photoModel is reported as "photo", and all others by their content.
        String key = (sticker == findElementByModel(photoModel)) ? "photo" : sticker.content;
        if (listener != null) {
            listener.onElementSelected(key);
        }
    }

    public final void resetChainAndRender() {
        // The border and icons come back unless an eraser or an isolated sticker is active.
        if (!erasingSticker && !editingSticker) {
            maskController.setShowBorderAndIcon(true);
        }
        maskController.invalidate();

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (chainModel != null) {
                    chainModel.deleteChain();
                }

                // outputTarget is disconnected and borderMaskTarget, which must exist, is relinked
                // to it if it has no output; the scissor is set to the fitted background.
                outputTarget.disconnect();
                if (borderMaskTarget.nativeGetNextTargetCount() <= 0) {
                    borderMaskTarget.addTarget(outputTarget);
                }
                outputTarget.enableScissor(edgePadding[0], edgePadding[1], edgePadding[2], edgePadding[3]);
                glEngine.requestRenderOnCurrentThread();
            }
        }, true);
    }

    public final void releaseBitmaps() {
        // Recycles every cached snapshot and clears both keys.
        this.snapshotKey = null;
        this.outputPath = null;
        for (Bitmap bitmap : this.bitmapCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        this.bitmapCache.clear();
    }

    final Bitmap readFramebuffer(boolean crop, int width, int height) {
        // Reads framebufferTarget at target size, 4 bytes per pixel, and flips it upright on a
        // canvas. width and height are passed to nativeReadPixels.
        byte[] pixels = new byte[((targetWidth * targetHeight) << 2)];
        framebufferTarget.nativeReadPixels(pixels, width, height);
        ByteBuffer buffer = ByteBuffer.allocate((targetWidth * targetHeight) << 2);
        buffer.put(pixels);
        buffer.position(0);
        Bitmap rawBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        rawBitmap.copyPixelsFromBuffer(buffer);
        Bitmap rotatedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);
        // GL rows are read bottom-up, so flip vertically
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f, ((float) targetWidth) / 2.0f, ((float) targetHeight) / 2.0f);
        canvas.drawBitmap(rawBitmap, matrix, null);
        // With crop the result is the cropRect area. cropRect's y counts from the bottom, so the
        // top is targetHeight - y - height; a 1920-high target with rect y 240 and height 1440
        // starts at row 240.
        if (crop) {
            rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, cropRect[0], (targetHeight - cropRect[1]) - cropRect[3], cropRect[2], cropRect[3]);
        } else {
            // fill the areas outside the crop rectangle with the background color
            Paint paint = new Paint();
            if (this.listener != null) {
                float[] rgba = this.listener.getClearColor();
                // Color.argb takes alpha first, so rgba[3] comes first.
                paint.setColor(Color.argb((int) (rgba[3] * 255.0f), (int) (rgba[0] * 255.0f), (int) (rgba[1] * 255.0f), (int) (rgba[2] * 255.0f)));
            } else {
                paint.setColor(Color.BLACK);
            }
            // Without crop, the margins left and right of the rect (x offset) or above and below
            // it (y offset) are painted with the clear color.
            if (cropRect[0] > 0) {
                canvas.drawRect(new RectF(0.0f, 0.0f, cropRect[0], cropRect[3]), paint);
                canvas.drawRect(new RectF(cropRect[0] + cropRect[2], 0.0f, (float) targetWidth, cropRect[3]), paint);
            } else if (cropRect[1] > 0) {
                canvas.drawRect(new RectF(0.0f, 0.0f, cropRect[2], cropRect[1]), paint);
                canvas.drawRect(new RectF(0.0f, cropRect[1] + cropRect[3], cropRect[2], targetHeight), paint);
            }
        }
        return rotatedBitmap;
    }

    public final void exportProject() {
        // Ignored during a gesture. Renders the project once into framebufferTarget, saves it as a
        // JPEG, then builds the export copy on a worker thread.
        if (maskController.operationStarted) {
            return;
        }
        if (this.listener != null) {
            this.listener.commitEdit();
        }
        this.glEngine.queueEvent(new Runnable() {
            public final void run() {
                if (StickerEditor.this.framebufferTarget == null) {
                    StickerEditor.this.framebufferTarget = new Target("framebuffer_target", StickerEditor.this.targetWidth, StickerEditor.this.targetHeight);
                }
                // Unlinking first keeps framebufferTarget from being linked twice.
                StickerEditor.this.outputTarget.disconnectTarget(StickerEditor.this.framebufferTarget);
                StickerEditor.this.outputTarget.addTarget(StickerEditor.this.framebufferTarget);
                // a visible placeholder photo is hidden while rendering the export
                boolean hidePlaceholder = (StickerEditor.this.project.getPhoto() == null || !StickerEditor.this.project.getPhoto().isPlaceholder() || !StickerEditor.this.project.getPhoto().isVisible() || StickerEditor.this.photoModel == null) ? false : true;
                if (hidePlaceholder) {
                    StickerEditor.this.photoModel.disable(0);
                }
                StickerEditor.this.glEngine.requestRenderOnCurrentThread(true);
                // glFinish waits for rendering to complete before the photo is shown again and the
                // pixels are read.
                GLES20.glFinish();
                if (hidePlaceholder) {
                    StickerEditor.this.photoModel.disable(1);
                }
                StickerEditor.this.outputTarget.disconnectTarget(StickerEditor.this.framebufferTarget);
                StickerEditor.this.framebufferTarget.disconnect();
                Bitmap bitmap = StickerEditor.this.readFramebuffer(true, StickerEditor.this.targetWidth, StickerEditor.this.targetHeight);
                final String savedPath = StickerEditor.this.saveBitmapToFile(bitmap, false, true, true);
                new Thread(new Runnable() {
                    public final void run() {
                        // The listener's current key is used as the export folder.
                        final String currentKey = StickerEditor.this.listener.getCurrentKey();
                        final ProjectTemplate exported = StickerEditor.this.prepareProjectExport(currentKey, true);
                        if (StickerEditor.this.listener != null) {
                            StickerEditor.this.listener.notifyChanged();
                            if (StickerEditor.this.activity != null) {
                                StickerEditor.this.activity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        StickerEditor.this.listener.updateLayerPath(exported, currentKey, savedPath);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }, true);
    }

    private ProjectTemplate createBaseProject() {
        // Empty template tagged with the app version, workspace version "1" and platform "Android"
        // for both source and destination.
        ProjectTemplate projectTemplate = new ProjectTemplate();
        String appVersion = ProjectBuilder.getAppVersion(this.activity);
        projectTemplate.setSrcAppVersion(appVersion);
        projectTemplate.setDstAppVersion(appVersion);
        projectTemplate.setSrcWorkspaceVersion("1");
        projectTemplate.setDstWorkspaceVersion("1");
        projectTemplate.setSrcPlatform("Android");
        projectTemplate.setDstPlatform("Android");
        return projectTemplate;
    }

    public final ProjectTemplate prepareProjectExport(String dirPath, boolean copyFiles) {
        // Returns an export copy, or null without listener or project. Hidden and placeholder
        // layers are removed from their lists and the key order; with copyFiles each resource is
        // copied into dirPath under a nanoTime name and the layer keeps only that name.
        if (this.listener == null) {
            return null;
        }
        if (this.project == null) {
            return null;
        }
        ProjectTemplate source = this.project;
        int templateHeight;
        int bitmapWidth;
        int bitmapHeight;
        float scaleX;
        float scaleY;
        String fileName;
        ProjectTemplate exported = new ProjectTemplate(source, ProjectBuilder.getAppVersion(this.activity));
        new File(dirPath).mkdirs();
        int templateWidth = this.canvasWidth;
        templateHeight = this.canvasHeight;
        BackgroundResource background = exported.getBackground();
        if (background != null) {
            if (copyFiles) {
                fileName = String.valueOf(System.nanoTime());
                FileCopier.copyFile(this.activity, background.getPath(), dirPath + File.separator + fileName);
                background.setPath(fileName);
            }
            // fit the background bitmap inside the canvas
            bitmapWidth = this.backgroundBitmap.getWidth();
            bitmapHeight = this.backgroundBitmap.getHeight();
            scaleX = ((float) this.canvasWidth) / ((float) bitmapWidth);
            scaleY = ((float) this.canvasHeight) / ((float) bitmapHeight);
            // The background is fitted into the canvas: a 1080x1920 canvas and 1000x1000
            // background give scales 1.08 and 1.92, and the smaller gives a 1080x1080 template.
            if (scaleX > scaleY) {
                templateHeight = (int) (((float) bitmapHeight) * scaleY);
                templateWidth = (int) (((float) bitmapWidth) * scaleY);
            } else {
                templateHeight = (int) (((float) bitmapHeight) * scaleX);
                templateWidth = (int) (((float) bitmapWidth) * scaleX);
            }
        }
        exported.setTemplateWidth(templateWidth);
        exported.setTemplateHeight(templateHeight);
        exported.setScreenWidth(this.canvasWidth);
        exported.setScreenHeight(this.canvasHeight);
        List<String> layerKeyList = exported.getLayerKeyList();
        PhotoLayer photo = exported.getPhoto();
        if (photo != null) {
            // A hidden or placeholder photo is left out of the export.
            if (!photo.isVisible() || photo.isPlaceholder()) {
                exported.setPhoto(null);
                layerKeyList.remove("photo");
            } else if (copyFiles) {
                fileName = String.valueOf(System.nanoTime());
                FileCopier.copyFile(this.activity, photo.getPath(), dirPath + File.separator + fileName);
                photo.setPath(fileName);
            }
        }
        LutResource globalFilter = exported.getGlobalFilter();
        if (!(globalFilter == null || !copyFiles || globalFilter.getLutPath() == null)) {
            // LUT and blend files get "_1" and "_2" suffixes.
            fileName = String.valueOf(System.nanoTime()).concat("_1");
            FileCopier.copyFile(this.activity, globalFilter.getLutPath(), dirPath + File.separator + fileName);
            globalFilter.setLutPath(fileName);
        }
        if (!(globalFilter == null || !copyFiles || globalFilter.getBlendPath() == null)) {
            fileName = String.valueOf(System.nanoTime()).concat("_2");
            FileCopier.copyFile(this.activity, globalFilter.getBlendPath(), dirPath + File.separator + fileName);
            globalFilter.setBlendPath(fileName);
        }
        List<StickerLayer> stickerList = exported.getStickerList();
        if (!stickerList.isEmpty()) {
            Iterator<StickerLayer> it = stickerList.iterator();
            while (it.hasNext()) {
                StickerLayer stickerLayer = it.next();
                if (stickerLayer != null) {
                    if (!stickerLayer.isVisible()) {
                        layerKeyList.remove(stickerLayer.getKey());
                        it.remove();
                    } else if (copyFiles) {
                        fileName = String.valueOf(System.nanoTime());
                        FileCopier.copyFile(this.activity, stickerLayer.getPath(), dirPath + File.separator + fileName);
                        stickerLayer.setPath(fileName);
                    }
                }
            }
        }
        List<StyleTextLayer> styleTextList = exported.getStyleTextList();
        if (!styleTextList.isEmpty()) {
            Iterator<StyleTextLayer> it2 = styleTextList.iterator();
            while (it2.hasNext()) {
                StyleTextLayer styleTextLayer = it2.next();
                if (styleTextLayer != null) {
                    if (!styleTextLayer.isVisible()) {
                        layerKeyList.remove(styleTextLayer.getKey());
                        it2.remove();
                    } else if (copyFiles) {
                        fileName = String.valueOf(System.nanoTime());
                        FileCopier.copyFile(this.activity, styleTextLayer.getPath(), dirPath + File.separator + fileName);
                        styleTextLayer.setPath(fileName);
                        fileName = String.valueOf(System.nanoTime());
                        // The style text's background and JSON config are copied from its
                        // element's paths.
                        FileCopier.copyFile(this.activity, ((StyleTextElement) styleTextLayer.getElement()).bgPath, dirPath + File.separator + fileName);
                        styleTextLayer.setBgPath(fileName);
                        String configName = String.valueOf(System.nanoTime()).concat(".json");
                        FileCopier.copyFile(this.activity, ((StyleTextElement) styleTextLayer.getElement()).configJsonPath, dirPath + File.separator + configName);
                        styleTextLayer.setConfigJsonPath(configName);
                        // Font paths are cleared in the copy since fonts are not copied.
                        styleTextLayer.setFontPath(null);
                    }
                }
            }
        }
        List<TextResource> customTextList = exported.getCustomTextList();
        if (!customTextList.isEmpty()) {
            Iterator<TextResource> it3 = customTextList.iterator();
            while (it3.hasNext()) {
                TextResource textResource = it3.next();
                if (textResource != null) {
                    if (!textResource.isVisible()) {
                        layerKeyList.remove(textResource.getKey());
                        it3.remove();
                    } else if (copyFiles) {
                        fileName = String.valueOf(System.nanoTime());
                        FileCopier.copyFile(this.activity, textResource.getPath(), dirPath + File.separator + fileName);
                        textResource.setPath(fileName);
                        textResource.setFontPath(null);
                    }
                }
            }
        }
        SvgResource borderMask = exported.getBorderMask();
        if (borderMask != null) {
            if (!borderMask.isVisible()) {
                layerKeyList.remove("border_mask");
                exported.setBorderMask(null);
            } else if (copyFiles) {
                fileName = String.valueOf(System.nanoTime());
                FileCopier.copyFile(this.activity, borderMask.getSvgPath(), dirPath + File.separator + fileName);
                borderMask.setSvgPath(fileName);
            }
        }
        List<ColorResource> colorLayerList = exported.getColorLayerList();
        if (!colorLayerList.isEmpty()) {
            Iterator<ColorResource> it4 = colorLayerList.iterator();
            while (it4.hasNext()) {
                ColorResource colorResource = it4.next();
                // Color layers have no files; only hidden ones are removed.
                if (colorResource != null && !colorResource.isVisible()) {
                    layerKeyList.remove(colorResource.getKey());
                    it4.remove();
                }
            }
        }
        return exported;
    }

    Target filterTarget2;



    final void applyProject(final ProjectTemplate data, boolean runOnCurrentThread,
            boolean notifyChanged, String focusKey, boolean keepCurrentSelection) {
        // runOnCurrentThread true runs the update on the calling thread; false queues it. focusKey
        // names the layer to select afterwards, and keepCurrentSelection selects the photo when
        // there is no focus key. An exception leaves project unchanged and only reports
        // onRenderFinished.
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
                    // The comparison runs against the still-current project.
                    LutResource oldFilterData = StickerEditor.this.project.getGlobalFilter();
                    if (filterData != null) {
                        // A non-zero compareTo marks a changed filter.
                        boolean filterChanged =
                                filterData.compareTo(oldFilterData) != 0;
                        if (filterChanged) {
                            if (filterData.isHasLut() && !TextUtils.isEmpty(filterData.getLutPath())) {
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
                                // The LUT bitmap is decoded only when the path changed; the
                                // intensity is updated on every change.
                                boolean needNewLut =
                                        oldFilterData == null || !filterData.getLutPath().equals(oldFilterData.getLutPath());
                                if (needNewLut) {
                                    Bitmap lutBitmap = BitmapFactory.decodeFile(filterData.getLutPath());
                                    // The first LUT creates the shared texture, and later ones
                                    // upload into it.
                                    if (StickerEditor.this.lutTextureId == -1) {
                                        StickerEditor.this.lutTextureId =
                                                TextureUtils.createTexture(new TextureConfig());
                                    }
                                    int texId = StickerEditor.this.lutTextureId;
                                    TextureUtils.uploadBitmap(texId, lutBitmap);
                                    StickerEditor.this.backgroundLutTarget.setParam("lut_texture_id", texId);
                                    StickerEditor.this.filterTarget.setParam("lut_texture_id", texId);
                                }
                                float filterStrength = filterData.getIntensity();
                                // lut_identity carries the intensity.
                                StickerEditor.this.filterTarget.setParam("lut_identity", filterStrength);
                                StickerEditor.this.backgroundLutTarget.setParam("lut_identity", filterStrength);
                            } else {
                                // Without a LUT, the lookup targets are cut out. Each photo chain
                                // is cleared and reconnected straight to outputTarget, plus the
                                // framebuffer target when it exists. photoModel also keeps
                                // feeding adjustTarget.
                                if (StickerEditor.this.backgroundModel != null) {
                                    StickerEditor.this.backgroundModel.deleteChain();
                                    StickerEditor.this.backgroundModel.addTarget(StickerEditor.this.outputTarget);
                                    if (StickerEditor.this.framebufferTarget2 != null) {
                                        StickerEditor.this.backgroundModel.addTarget(StickerEditor.this.framebufferTarget2);
                                    }
                                }
                                if (StickerEditor.this.photoModel != null) {
                                    StickerEditor.this.photoModel.deleteChain();
                                    StickerEditor.this.photoModel.addTarget(StickerEditor.this.outputTarget);
                                    StickerEditor.this.photoModel.addTarget(StickerEditor.this.adjustTarget);
                                    if (StickerEditor.this.framebufferTarget2 != null) {
                                        StickerEditor.this.photoModel.addTarget(StickerEditor.this.framebufferTarget2);
                                    }
                                }
                                // outputTarget is linked to screenTarget only while it has
                                // no downstream target, so repeated applies never add that link
                                // twice.
                                if (StickerEditor.this.outputTarget.nativeGetNextTargetCount() <= 0) {
                                    StickerEditor.this.outputTarget.addTarget(StickerEditor.this.screenTarget);
                                }
                            }
                            if (filterData.isHasBlend() && !TextUtils.isEmpty(filterData.getBlendPath())) {
                                Bitmap blendBitmap = BitmapFactory.decodeFile(filterData.getBlendPath());
                                if (StickerEditor.this.blendModel == null) {
                                    StickerEditor.this.blendModel = new Model(blendBitmap, new TextureConfig());
                                    // 1 and 771 are GL_ONE and GL_ONE_MINUS_SRC_ALPHA, so the
                                    // blend image draws over what is below it.
                                    StickerEditor.this.blendModel.nativeSetBlend(1, 771);
                                    StickerEditor.this.blendModel.setShaderBlendMode(filterData.getBlendMode());
                                    StickerEditor.this.blendModel.nativeEnableGLBlend(true);
                                    StickerEditor.this.blendModel.addTarget(StickerEditor.this.outputTarget);
                                    StickerEditor.this.blendModel.setBlendValue(filterData.getIntensity());
                                } else {
                                    StickerEditor.this.blendModel.setTexture(blendBitmap);
                                    StickerEditor.this.blendModel.setShaderBlendMode(filterData.getBlendMode());
                                    StickerEditor.this.blendModel.setBlendValue(filterData.getIntensity());
                                }
                                if (StickerEditor.this.blendElement == null) {
                                    BlankSticker blendSticker =
                                            new BlankSticker(StickerEditor.this.activity, blendBitmap.getWidth(),
                                                    blendBitmap.getHeight());
                                    blendSticker.tag = "global_blend";
                                    blendSticker.content = "global_blend";
                                    // The blend element is mapped under "global_blend" so its key
                                    // orders blendModel.
                                    StickerEditor.this.modelMap.put("global_blend", StickerEditor.this.blendModel);
                                    StickerEditor.this.blendElement = blendSticker;
                                } else {
                                    StickerEditor.this.blendElement.width = blendBitmap.getWidth();
                                    StickerEditor.this.blendElement.height = blendBitmap.getHeight();
                                }
                            } else if (oldFilterData != null && oldFilterData.isHasBlend() && StickerEditor.this.blendModel != null) {
                                // A filter without a blend removes the earlier blend model and its
                                // mapping.
                                StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.blendModel);
                                StickerEditor.this.blendElement = null;
                                StickerEditor.this.blendModel = null;
                                StickerEditor.this.modelMap.remove("global_blend");
                            }
                        }
                        // The blend box is laid out on every apply that keeps a blend, fitted to
                        // the background's proportioned size.
                        if (filterData.isHasBlend() && StickerEditor.this.blendModel != null &&
                                StickerEditor.this.blendElement != null) {
                            BaseSticker el = StickerEditor.this.blendElement;
                            int bgW = StickerEditor.this.canvasWidth;
                            int bgH = StickerEditor.this.canvasHeight;
                            BackgroundResource bgRes = data.getBackground();
                            // inJustDecodeBounds reads only the image size, which is then cut to
                            // the proportion like the background bitmap below.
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
                            StickerEditor.layoutElementBox(filterData, filterData.getBlendFillType(),
                                    StickerEditor.this.canvasWidth,
                                    StickerEditor.this.canvasHeight,
                                    bgW, bgH,
                                    StickerEditor.this.blendElement.width,
                                    StickerEditor.this.blendElement.height);
                            StickerEditor.readTransform(filterData, el);

                            float[] blendMatrix = StickerEditor.this.blendModel.getMatrix();
                            StickerEditor.this.computeViewMatrix(el, blendMatrix, true);
                            StickerEditor.this.blendModel.setMatrix(blendMatrix);
                            // The blend element is hidden from the controller.
                            el.visible = false;
                        }
                    } else {
                        // Without a filter, an earlier blend is deleted and, after a LUT, the
                        // chains go straight to outputTarget.
                        if (oldFilterData != null && oldFilterData.isHasBlend() &&
                                StickerEditor.this.blendModel != null) {
                            StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.blendModel);
                            StickerEditor.this.blendElement = null;
                            StickerEditor.this.blendModel = null;
                        }
                        if (oldFilterData != null && oldFilterData.isHasLut()) {
                            if (StickerEditor.this.backgroundModel != null) {
                                StickerEditor.this.backgroundModel.deleteChain();
                                StickerEditor.this.backgroundModel.addTarget(StickerEditor.this.outputTarget);
                                if (StickerEditor.this.framebufferTarget2 != null) {
                                    StickerEditor.this.backgroundModel.addTarget(StickerEditor.this.framebufferTarget2);
                                }
                            }
                            if (StickerEditor.this.photoModel != null) {
                                StickerEditor.this.photoModel.deleteChain();
                                StickerEditor.this.photoModel.addTarget(StickerEditor.this.outputTarget);
                                StickerEditor.this.photoModel.addTarget(StickerEditor.this.adjustTarget);
                                if (StickerEditor.this.framebufferTarget2 != null) {
                                    StickerEditor.this.photoModel.addTarget(StickerEditor.this.framebufferTarget2);
                                }
                            }
                            if (StickerEditor.this.outputTarget.nativeGetNextTargetCount() <= 0) {
                                StickerEditor.this.outputTarget.addTarget(StickerEditor.this.screenTarget);
                            }
                        }
                    }

                    // hasFilterLut decides below whether background and photo pass through the
                    // lookup targets.
                    boolean hasFilterLut = filterData != null && filterData.isHasLut() &&
                            filterData.getLutPath() != null;

                    // ── 步骤2：处理背景图 ──
                    BackgroundResource bgRes = data.getBackground();
                    BackgroundResource oldBgRes = StickerEditor.this.project.getBackground();
                    if (bgRes != null) {
                        // The bitmap is decoded only when the background changed.
                        boolean bgChanged = bgRes.compareTo(oldBgRes) != 0;
                        if (bgChanged) {
                            Bitmap bgBitmap = BitmapFactory.decodeFile(bgRes.getPath());
                            int bw = bgBitmap.getWidth();
                            int bh = bgBitmap.getHeight();
                            int px = bgRes.getProportionX();
                            int py = bgRes.getProportionY();
                            // A bitmap whose aspect does not match the proportion is
                            // center-cropped: 1000x1000 with 16:9 gives 9000 < 16000, so height
                            // (int) (9 / 16 * 1000) = 562 from y 219.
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
                            if (StickerEditor.this.backgroundModel == null) {
                                StickerEditor.this.backgroundModel = new Model(bgBitmap, new TextureConfig());
                            } else {
                                StickerEditor.this.backgroundModel.setTexture(bgBitmap);
                            }
                            float sx;
                            float sy;
                            float fillScale;
                            // The fill matrix keeps the bitmap's aspect in clip space with y
                            // flipped. A 1000x562 bitmap on a 1080x1920 canvas gives 1920 * 1000 >
                            // 1080 * 562, so sx 1 and sy 0.562.
                            if (StickerEditor.this.canvasHeight * bgBitmap.getWidth() >
                                    StickerEditor.this.canvasWidth * bgBitmap.getHeight()) {
                                sy = 1f * (bgBitmap.getHeight() / (float) bgBitmap.getWidth());
                                sx = 1f;
                                fillScale = 1f;
                            } else {
                                // A taller bitmap gets sx = width / height, times canvasHeight /
                                // canvasWidth.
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
                            StickerEditor.this.backgroundModel.setMatrix(fillMatrix);

                            // 存储边缘填充区域
                            StickerEditor.computeFitRect(StickerEditor.this.edgePadding,
                                    StickerEditor.this.canvasWidth, StickerEditor.this.canvasHeight,
                                    bgBitmap.getWidth(), bgBitmap.getHeight());
                            // The viewport follows the new background until a background edit has
                            // started.
                            if (!StickerEditor.this.hasChanges) {
                                System.arraycopy(StickerEditor.this.edgePadding, 0,
                                        StickerEditor.this.currentBounds, 0,
                                        StickerEditor.this.edgePadding.length);
                            }
                            if (StickerEditor.this.screenTarget != null) {
                                StickerEditor.this.screenTarget.enableScissor(
                                        StickerEditor.this.edgePadding[0], StickerEditor.this.edgePadding[1],
                                        StickerEditor.this.edgePadding[2], StickerEditor.this.edgePadding[3]);
                            }
                            // The controller's clip size is updated on the UI thread by a posted
                            // ClipSizeUpdater.
                            StickerEditor.this.maskController.post(
                                    new ClipSizeUpdater(StickerEditor.this.maskController,
                                            bgBitmap.getWidth(), bgBitmap.getHeight()));

                            // cropRect is the same fit computed for the target size, used by
                            // readFramebuffer.
                            StickerEditor.computeFitRect(StickerEditor.this.cropRect,
                                    StickerEditor.this.targetWidth, StickerEditor.this.targetHeight,
                                    bgBitmap.getWidth(), bgBitmap.getHeight());
                        }

                        // The chain is rebuilt on every apply, not only when the background
                        // changed, because step 1 may have switched the LUT on or off.
                        // disconnectTarget runs first so outputTarget is not linked twice behind
                        // backgroundLutTarget.
                        StickerEditor.this.backgroundModel.deleteChain();
                        // The canvas copy is created on the first apply with a background.
                        if (StickerEditor.this.framebufferTarget2 == null) {
                            StickerEditor.this.framebufferTarget2 =
                                    new Target("framebuffer_target", StickerEditor.this.canvasWidth,
                                            StickerEditor.this.canvasHeight);
                            StickerEditor.this.framebufferTarget2.setParam("use_matrix", 1);
                        }
                        if (hasFilterLut && StickerEditor.this.backgroundLutTarget != null) {
                            StickerEditor.this.backgroundLutTarget.disconnectTarget(StickerEditor.this.outputTarget);
                            StickerEditor.this.backgroundModel.addTarget(StickerEditor.this.backgroundLutTarget);
                            StickerEditor.this.backgroundLutTarget.addTarget(StickerEditor.this.outputTarget);
                        } else {
                            StickerEditor.this.backgroundModel.addTarget(StickerEditor.this.outputTarget);
                        }
                        if (StickerEditor.this.framebufferTarget2 != null) {
                            StickerEditor.this.backgroundModel.addTarget(StickerEditor.this.framebufferTarget2);
                        }
                        if (StickerEditor.this.outputTarget.nativeGetNextTargetCount() <= 0) {
                            StickerEditor.this.outputTarget.addTarget(StickerEditor.this.screenTarget);
                        }
                    } else if (oldBgRes != null && StickerEditor.this.backgroundModel != null) {
                        // A removed background deletes its model and chain.
                        StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.backgroundModel);
                        StickerEditor.this.backgroundModel = null;
                    }

                    // ── 步骤3：处理相册照片 ──
                    PhotoLayer photoLayer = data.getPhoto();
                    PhotoLayer oldPhotoLayer = StickerEditor.this.project.getPhoto();
                    if (photoLayer != null) {
                        boolean photoChanged =
                                photoLayer.compareTo(oldPhotoLayer) != 0;
                        // Changed means compareTo is non-zero; an unchanged photo keeps its model
                        // and only has its chain and element rebuilt.
                        if (photoChanged) {
                            boolean isDifferentPath =
                                    oldPhotoLayer == null || TextUtils.isEmpty(oldPhotoLayer.getPath()) ||
                                            !photoLayer.getPath().equals(oldPhotoLayer.getPath());
                            // The bitmap is decoded only for a new path or a first model, and
                            // adjustTarget is sized to the layer's box.
                            if (isDifferentPath || StickerEditor.this.photoModel == null) {
                                Bitmap photoBitmap = BitmapFactory.decodeFile(photoLayer.getPath());
                                if (StickerEditor.this.photoModel == null) {
                                    StickerEditor.this.photoModel = new Model(photoBitmap, new TextureConfig());
                                } else {
                                    StickerEditor.this.photoModel.setTexture(photoBitmap);
                                }
                                if (StickerEditor.this.adjustTarget == null) {
                                    StickerEditor.this.adjustTarget =
                                            new Target("framebuffer_target", (int) photoLayer.getWidth(),
                                                    (int) photoLayer.getHeight());
                                } else {
                                    StickerEditor.this.adjustTarget.changedFramebufferSize(
                                            (int) photoLayer.getWidth(), (int) photoLayer.getHeight());
                                }
                            }
                            // Visibility is applied only on change.
                            StickerEditor.this.photoModel.disable(photoLayer.isVisible() ? 1 : 0);
                        }
                        // The same rebuild for the photo: through filterTarget when a LUT is
                        // active, then the framebuffer target, and always adjustTarget, which is
                        // created together with photoModel above.
                        StickerEditor.this.photoModel.deleteChain();
                        if (hasFilterLut && StickerEditor.this.filterTarget != null) {
                            StickerEditor.this.filterTarget.disconnectTarget(StickerEditor.this.outputTarget);
                            StickerEditor.this.photoModel.addTarget(StickerEditor.this.filterTarget);
                            StickerEditor.this.filterTarget.addTarget(StickerEditor.this.outputTarget);
                        } else {
                            StickerEditor.this.photoModel.addTarget(StickerEditor.this.outputTarget);
                        }
                        if (StickerEditor.this.framebufferTarget2 != null) {
                            StickerEditor.this.photoModel.addTarget(StickerEditor.this.framebufferTarget2);
                        }
                        StickerEditor.this.photoModel.addTarget(StickerEditor.this.adjustTarget);
                        if (StickerEditor.this.outputTarget.nativeGetNextTargetCount() <= 0) {
                            StickerEditor.this.outputTarget.addTarget(StickerEditor.this.screenTarget);
                        }

                        // A fresh element is built for the photo on each apply; it cannot scale or
                        // move, and is editable in template mode or over a non-default background.
                        BlankSticker photoElement =
                                new BlankSticker(StickerEditor.this.activity,
                                        StickerEditor.this.photoModel.getTextureWidth(),
                                        StickerEditor.this.photoModel.getTextureHeight());
                        StickerEditor.readTransform(photoLayer, photoElement);
                        float[] photoMatrix = StickerEditor.this.photoModel.getMatrix();
                        StickerEditor.this.computeViewMatrix(photoElement, photoMatrix, true);
                        StickerEditor.this.photoModel.setMatrix(photoMatrix);
                        photoElement.scalable = false;
                        photoElement.content = "photo";
                        photoElement.tag = "photo";
                        photoElement.editable =
                                StickerEditor.this.forceBackgroundColor ||
                                        (bgRes != null && !bgRes.isUseDefaultBgColor());
                        photoElement.movable = false;
                        photoElement.flipped = true;
                        StickerEditor.this.modelMap.put("photo", StickerEditor.this.photoModel);
                        // selected marks a hidden layer, as in applyStickerState.
                        photoElement.selected = !photoLayer.isVisible();
                        rebuiltStickers.add(photoElement);
                    } else if (oldPhotoLayer != null && StickerEditor.this.photoModel != null) {
                        StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.photoModel);
                        StickerEditor.this.photoModel = null;
                        StickerEditor.this.modelMap.remove("photo");
                    }

                    // ── 步骤4：同步贴纸、文字、样式文字图层 ──
                    List<StickerLayer> newStickers = data.getStickerList();
                    List<StickerLayer> oldStickers = StickerEditor.this.project.getStickerList();
                    // All three lists append to one rebuilt element list.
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
                    // The border needs the listener, which rasterizes its SVG.
                    if (newMask != null && StickerEditor.this.listener != null) {
                        boolean maskChanged =
                                newMask.compareTo(oldMask) != 0;
                        if (maskChanged) {
                            boolean maskPathChanged =
                                    oldMask == null || !newMask.getSvgPath().equals(oldMask.getSvgPath());
                            if (maskPathChanged || StickerEditor.this.maskModel == null) {
                                Bitmap maskBitmap;
                                // A saved raster is preferred; otherwise the listener renders the
                                // SVG and the result is saved and recorded as savePath.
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
                                if (maskBitmap != null) {
                                    if (StickerEditor.this.maskModel == null) {
                                        StickerEditor.this.maskModel = new Model(maskBitmap, new TextureConfig());
                                        // The first matrix only flips y by the canvas aspect; the
                                        // real placement goes to mask_matrix below.
                                        float maskMatrixY = -1.0f * StickerEditor.this.canvasHeight / StickerEditor.this.canvasWidth;
                                        StickerEditor.this.maskModel.setMatrix(new float[]{
                                                1.0f, 0.0f, 0.0f, 0.0f,
                                                0.0f, maskMatrixY, 0.0f, 0.0f,
                                                0.0f, 0.0f, 1.0f, 0.0f,
                                                0.0f, 0.0f, 0.0f, 1.0f
                                        });
                                        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA,
                                        // with alpha factors 1 and 1.
                                        StickerEditor.this.maskModel.nativeSetBlendWithAlpha(770, 771, 1, 1);
                                        StickerEditor.this.maskModel.setShaderBlendMode(1);
                                        StickerEditor.this.maskModel.nativeSetPrevMultiply(false);
                                        // Chain: maskModel → borderMaskTarget → outputTarget. The
                                        // border target is created only with maskModel and cleared
                                        // with it.
                                        StickerEditor.this.borderMaskTarget =
                                                new Target("border_mask_filter",
                                                        StickerEditor.this.targetWidth,
                                                        StickerEditor.this.targetHeight);
                                        StickerEditor.this.maskModel.addTarget(
                                                StickerEditor.this.borderMaskTarget);
                                        StickerEditor.this.borderMaskTarget.addTarget(
                                                StickerEditor.this.outputTarget);
                                    } else {
                                        StickerEditor.this.maskModel.setTexture(maskBitmap);
                                    }
                                }
                            }
                        }
                        // Placement, color and visibility are refreshed whenever the mask model
                        // exists.
                        if (StickerEditor.this.maskModel != null) {
                            BaseSticker maskElement = newMask.getElement();
                            StickerEditor.readTransform(newMask, maskElement);
                            float[] maskMatrix = StickerEditor.this.maskModel.getMatrix();
                            StickerEditor.this.computeViewMatrix(maskElement, maskMatrix, true);
                            // Negating entries 5 and 13 mirrors the y scale and y offset, matching
                            // the drag path in onElementChanged.
                            maskMatrix[5] = -maskMatrix[5];
                            maskMatrix[13] = -maskMatrix[13];
                            StickerEditor.this.borderMaskTarget.setParam("mask_matrix", maskMatrix);
                            StickerEditor.this.borderMaskTarget.setParam("mask_user_color", newMask.getColor());
                            StickerEditor.this.borderElement = (BlankSticker) maskElement;
                            StickerEditor.this.modelMap.put("border_mask", StickerEditor.this.maskModel);
                            maskElement.scalable = false;
                            rebuiltStickers.add(maskElement);
                            StickerEditor.this.maskModel.disable(newMask.isVisible() ? 1 : 0);
                            maskElement.selected = !newMask.isVisible();
                        }
                    } else if (oldMask != null && StickerEditor.this.maskModel != null) {
                        // A removed border deletes its model and clears the target, element and
                        // mapping.
                        StickerEditor.this.glEngine.deleteModelAndChain(StickerEditor.this.maskModel);
                        StickerEditor.this.maskModel = null;
                        StickerEditor.this.borderMaskTarget = null;
                        StickerEditor.this.borderElement = null;
                        StickerEditor.this.modelMap.remove("border_mask");
                    }

                    // ── 步骤6：同步颜色图层（着色滤镜） ──
                    List<ColorResource> newColorLayers = data.getColorLayerList();
                    List<ColorResource> oldColorLayers = StickerEditor.this.project.getColorLayerList();
                    // Color layers are compared by key.
                    StickerEditor.this.syncColorFilters(newColorLayers, oldColorLayers);

                    // ── 步骤7：按 layerKeys 顺序组装 Model 列表 ──
                    List<Model> orderedModels = new ArrayList<>();
                    List<String> newLayerKeys = data.getLayerKeyList();
                    // Models are ordered by the applied keys from bottom to top; unknown keys and
                    // missing models are skipped.
                    for (String key : newLayerKeys) {
                        if ("bg".equals(key)) {
                            if (StickerEditor.this.backgroundModel != null) {
                                orderedModels.add(StickerEditor.this.backgroundModel);
                            }
                        } else if ("photo".equals(key)) {
                            if (StickerEditor.this.photoModel != null) {
                                orderedModels.add(StickerEditor.this.photoModel);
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
                                    // A color layer key must have a pair from syncColorFilters.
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
                    // The controller list follows the same keys, so elements appear in draw order;
                    // elements whose content is not among the keys are left out.
                    for (String key : newLayerKeys) {
                        for (BaseSticker sticker : rebuiltStickers) {
                            if (!TextUtils.isEmpty(key) && key.equals(sticker.content)) {
                                sortedStickers.add(sticker);
                            }
                        }
                    }

                    StickerEditor.this.layerKeys.clear();
                    StickerEditor.this.layerKeys.addAll(newLayerKeys);

                    // ── 步骤8：更新渲染引擎和 UI ──
                    StickerEditor.this.glEngine.setModels(orderedModels);
                    // project becomes data only now, after the scene matches it.
                    StickerEditor.this.project = data;
                    StickerEditor.this.glEngine.requestRenderOnCurrentThread();

                    BaseSticker currentSticker =
                            StickerEditor.this.maskController.getCurrentSticker();
                    List<BaseSticker> newStickerList =
                            StickerEditor.this.maskController.getStickerMaskElements();
                    // The controller's list (copied on write, so UI-thread loops over it stay
                    // whole) is refilled in place on this thread; the lambda below restores the
                    // selection later on the UI thread.
                    newStickerList.clear();
                    newStickerList.addAll(sortedStickers);
                    StickerEditor.this.activity.runOnUiThread(
                            () -> {
                                // 选择目标图层
                                String layerToSelect = focusKey;
                                // With keepCurrentSelection and no focus key, the photo is
                                // selected; otherwise the element with the previous content is
                                // selected again.
                                if (keepCurrentSelection && focusKey == null && photoLayer != null && photoLayer.getPath() != null) {
                                    layerToSelect = "photo";
                                    if (StickerEditor.this.photoModel != null) {
                                        StickerEditor.this.maskController.setCurrentSticker(
                                                StickerEditor.this.findElementByModel(StickerEditor.this.photoModel));
                                    }
                                } else if (currentSticker != null) {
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
                                    // layerToSelect is the focus key, or "photo" in the case
                                    // above.
                                    StickerEditor.this.listener.saveLayerBitmap(StickerEditor.this.project,
                                            layerToSelect, StickerEditor.this.backgroundBitmap);
                                }
                                StickerEditor.this.maskController.invalidate();
                                if (notifyChanged && StickerEditor.this.listener != null) {
                                    StickerEditor.this.listener.onRenderFinished();
                                }
                            });
                } catch (Exception e) {
                    // The listener is still told the render finished, so it is not left waiting.
                    e.printStackTrace();
                    if (notifyChanged && StickerEditor.this.listener != null) {
                        StickerEditor.this.listener.onRenderFinished();
                    }
                }
            }
        };
        // The task runs now or is queued on the GL thread.
        if (runOnCurrentThread) {
            task.run();
        } else {
            this.glEngine.queueEvent(task, true);
        }
    }

    private void syncStickers(List<? extends StickerLayer> newLayers,
                              List<? extends StickerLayer> existingLayers,
                              List<BaseSticker> stickerList) {
        // Compares layer lists by key. A matched layer with a model is updated; a new one gets a
        // model linked to outputTarget or to its overlay target; a layer missing from newLayers
        // loses its model, target and mapping.
        boolean found;
        Bitmap bitmap;

        // 图片相关
        for (StickerLayer layer : newLayers) {
            found = false;
            BaseSticker element = layer.getElement();
            if (element != null) {
                for (StickerLayer existingLayer : existingLayers) {
                    if (!layer.getKey().equals(existingLayer.getKey())) {
                        continue;
                    }

                    // A key match whose element has no model counts as not found, so a model is
                    // created below.
                    Model model = modelMap.get(element.content);
                    if (model == null) {
                        continue;
                    }

                    found = true;

                    // 属性发生变化时
                    if (0 != layer.compareTo(existingLayer)) {
                        // The texture reloads only when the path is non-empty and different.
                        if (!TextUtils.isEmpty(layer.getPath()) && !layer.getPath().equals(existingLayer.getPath())) {
                            bitmap = BitmapFactory.decodeFile(layer.getPath());
                            if (bitmap != null) {
                                model.setTexture(bitmap);
                            }
                        }

                        //如果是style text，通知监听器并告知是否更换了字体
                        if (element instanceof StyleTextElement && layer instanceof StyleTextLayer) {
                            StyleTextElement styleElement = (StyleTextElement) element;
                            StyleTextLayer cutStyleTextLayer = (StyleTextLayer) layer;
                            String newFontPath = cutStyleTextLayer.getFontPath();
                            String oldFontPath = ((StyleTextLayer) existingLayer).getFontPath();
                            // The listener is told whether the style text's font path changed.
                            boolean fontChanged = newFontPath != null && !newFontPath.equals(oldFontPath);
                            if (listener != null) {
                                listener.updateStyleText(styleElement, cutStyleTextLayer, fontChanged);
                            }
                        }
                        //如果是普通文字，而且更换字体，需要更新字体
                        if (element instanceof TextSticker && layer instanceof TextResource) {
                            TextResource textResource = (TextResource) layer;
                            String newFontPath = textResource.getFontPath();
                            String oldFontPath = ((TextResource) existingLayer).getFontPath();
                            if (null != newFontPath && !newFontPath.equals(oldFontPath)) {
                                TextSticker cutSticker = (TextSticker) element;
                                try{
                                    cutSticker.style.setTypeface(Typeface.createFromFile( textResource.getFontPath() ) );
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    // State and transform are applied again even when the layer compares equal.
                    applyStickerState(element, layer, model);

                    break;
                }

                // A model is created only if the bitmap decodes; the element is listed either way.
                if (!found) {
                    bitmap = BitmapFactory.decodeFile(layer.getPath());
                    if (bitmap != null) {
                        Model model = new Model(bitmap, new TextureConfig());

                        //如果是style text，通知监听器
                        if (element instanceof StyleTextElement && layer instanceof StyleTextLayer) {
                            StyleTextElement styleElement = (StyleTextElement) element;
                            StyleTextLayer cutStyleTextLayer = (StyleTextLayer) layer;
                            if (listener != null) {
                                listener.updateStyleText(styleElement, cutStyleTextLayer, true);
                            }
                        }
                        applyStickerState(element, layer, model);
                        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA, as for the global blend.
                        model.nativeSetBlend(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        model.nativeEnableGLBlend(true);

                        modelMap.put(element.content, model);

                        // Overlay stickers render through their own intermediate target before the
                        // output. Other stickers draw straight into outputTarget.
                        if (isStickerOverlay(element)) {
                            Target target = getTargetForModel(model);
                            model.addTarget(target);
                            target.addTarget(outputTarget);
                        } else {
                            model.addTarget(outputTarget);
                        }
                    }
                }

                // Every new layer that has an element is listed.
                stickerList.add(element);
            }
        }

        // 检查被去除的图层
        for (StickerLayer layer : existingLayers) {
            found = false;
            for (StickerLayer newLayer : newLayers) {
                if (newLayer.getKey().equals(layer.getKey())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                continue;
            }
            BaseSticker element = layer.getElement();
            // A removed layer's model is deleted with its chain and overlay target entry.
            if (element != null) {
                Model model = modelMap.get(element.content);
                if (model != null) {
                    modelMap.remove(element.content);
                    modelTargets.remove(model);
                    glEngine.deleteModelAndChain(model);
                }
            }
        }
    }

    private void applyStickerState(BaseSticker element, StickerLayer layer, Model model) {
        // 设置自定义文字的字体
        if (element instanceof TextSticker && layer instanceof TextResource) {
            TextSticker cutSticker = (TextSticker) element;
            TextResource textResource = (TextResource) layer;
            cutSticker.fontUrl = textResource.getFontUrl();
            cutSticker.fontMd5 = textResource.getFontMd5();
            readTextProperties(cutSticker.style, textResource);
            cutSticker.setText(textResource.getText());
        }

        // 设置style系文字的属性
        if (element instanceof StyleTextElement && layer instanceof StyleTextLayer) {
            StyleTextElement cutSticker = (StyleTextElement) element;
            StyleTextLayer textLayer = (StyleTextLayer) layer;
            cutSticker.text = textLayer.getText();
            cutSticker.textStyle.setHasChangedText(textLayer.isHasChangedText());
            cutSticker.bgPath = textLayer.getBgPath();
            cutSticker.configJsonPath = textLayer.getConfigJsonPath();
            cutSticker.updateRotation();
        }
        // The GL matrix is rebuilt from the element after readTransform.
        readTransform(layer, element);

        float[] matrix = model.getMatrix();
        computeViewMatrix(element, matrix, true);
        model.setMatrix(matrix);

        model.setShaderBlendMode(layer.getBlendMode());
        model.setTransparentValue(layer.getTransparent());
        model.disable(layer.isVisible() ? 1 : 0);
        // selected marks a hidden layer for the controller.
        element.selected = layer.isVisible() ? false : true;
    }

    private void syncColorFilters(List<? extends ColorResource> newLayers,
                                  List<? extends ColorResource> existingLayers) {
        // Same key comparison for color layers. Each layer is a 1x1 model feeding a "color_filter"
        // target that takes the layer's color and ends at outputTarget.
        boolean found;
        for (ColorResource layer : newLayers) {
            found = false;
            for (ColorResource existingLayer : existingLayers) {
                if (!layer.getKey().equals(existingLayer.getKey())) {
                    continue;
                }

                found = true;
                // A changed layer updates its visibility and color; the pair must exist.
                if (0 != layer.compareTo(existingLayer)) {
                    Pair<Model, Target> pair = colorFilterModels.get(layer.getKey());
                    Model model = pair.first;
                    model.disable(layer.isVisible() ? 1 : 0);

                    Target target = pair.second;
                    target.setParam("color", layer.getColor());
                }

                break;
            }

            if (!found) {
                // 调整到画布的范围
                float sx = 1;
                float sy = 1;
                float scale = 1;
                // The texture size equals the canvas size, so the else branch runs: sx =
                // canvasWidth / canvasHeight and scale = canvasHeight / canvasWidth. That gives an
                // x scale of 1 and a y scale of canvasHeight / canvasWidth, about 1.78 for
                // 1080x1920.
                int textureWidth = canvasWidth;
                int textureHeight = canvasHeight;
                if (canvasHeight * textureWidth > canvasWidth * textureHeight) {
                    sx = 1;
                    sy = (float) textureHeight / textureWidth;
                    scale = 1.0f;
                } else {
                    sy = 1;
                    sx = (float) textureWidth / textureHeight;
                    scale = canvasHeight * 1.0f / canvasWidth;
                }


                Bitmap colorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                Model model = new Model(colorBitmap, new TextureConfig())
                        .setMatrix(new float[]{
                                sx * scale, 0f, 0f, 0f,
                                0f, sy * scale, 0f, 0f,
                                0f, 0f, 1f, 0f,
                                0f, 0f, 0f, 1f});
                // Color blends by source alpha with alpha factors 1 and 1.
                model.nativeSetBlendWithAlpha(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
                model.nativeEnableGLBlend(true);
                model.nativeSetPrevMultiply(false);
                model.disable(layer.isVisible() ? 1 : 0);

                Target target = new Target("color_filter", targetWidth, targetHeight);
                target.setParam("color", layer.getColor());

                model.addTarget(target);
                target.addTarget(outputTarget);

                // The pair is kept so gestures can move the target between outputTarget and
                // screenTarget.
                colorFilterModels.put(layer.getKey(), new Pair<Model, Target>(model, target));
            }
        }

        // 检查被去除的图层
        for (ColorResource layer : existingLayers) {
            found = false;
            for (ColorResource newLayer : newLayers) {
                if (newLayer.getKey().equals(layer.getKey())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                continue;
            }

            Pair<Model, Target> pair = colorFilterModels.get(layer.getKey());
            if (pair != null) {
                Model model = pair.first;
                // A removed color layer deletes its model and chain.
                colorFilterModels.remove(layer.getKey());
                glEngine.deleteModelAndChain(model);
            }
        }
    }

    // 调整了图层的顺序
    public final void setLayerOrder(List<String> keys) {
        // Applies a new order to project itself, not a copy, queued and without notifying. The
        // passed list is changed in place.
        maskController.setCurrentSticker(null);
        maskController.invalidate();
        dataChanged = true;
        // 处理对global blend的排序
        LutResource globalFilter = project.getGlobalFilter();
        // A global blend missing from keys is inserted above the background and photo; if the list
        // rejects the insert, the order is applied without it.
        if (globalFilter != null
                && globalFilter.isHasBlend()
                && !TextUtils.isEmpty(globalFilter.getBlendPath()) &&
                !keys.contains("global_blend")) {
            int index = 0;
            if (project.getBackground() != null) {
                index++;
            }
            if (project.getPhoto() != null) {
                index++;
            }
            try {
                keys.add(index, "global_blend");
            } catch (Exception e) {
            }

        }

        // 更新序列
        project.setLayerKeyList(keys);
        applyProject(project, false, false, null, false);
    }

    static void copyStickerState(BaseLayer layer, BaseSticker oldSticker,
                                 BaseSticker newSticker, String newKey, int offset) {
        // Copies a transform to a duplicate moved by offset on both axes and writes it into layer;
        // hidden elements keep their own matrix. An offset of 20 moves the copy by (20, 20).
        if (!newSticker.hidden) {
            newSticker.matrix.reset();
            newSticker.matrix.set(oldSticker.matrix);

            newSticker.matrix.postTranslate(offset, offset);
            newSticker.flipX = oldSticker.flipX;
            newSticker.flipY = oldSticker.flipY;

            // 将matrix信息写入Layer
            writeTransform(layer, newSticker);
        }

        // The new key is set in both cases.
        newSticker.content = newKey;
    }


    private static Bitmap centerCropBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Cuts the largest centered region with the target aspect, without scaling. Example:
        // 1000x500 to 100x100 gives 2 > 1, so a 500x500 cut at x 250.
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        int cutWidth = sourceWidth;
        int cutHeight = sourceHeight;
        if ((double) sourceWidth / (double) sourceHeight > (double) newWidth / (double) newHeight) {
            cutWidth = sourceHeight * newWidth / newHeight;
            cutHeight = sourceHeight;
        } else {
            cutHeight = sourceWidth * newHeight / newWidth;
            cutWidth = sourceWidth;
        }

        int cutX = 0;
        int cutY = 0;
        if (sourceWidth > cutWidth) {
            cutX = (sourceWidth - cutWidth) / 2;
        }

        if (sourceHeight > cutHeight) {
            cutY = (sourceHeight - cutHeight) / 2;
        }

        // The input is recycled only when a cut happens.
        if (cutX != 0 || cutY != 0 || cutWidth != sourceWidth || cutHeight != sourceHeight) {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, cutX, cutY, cutWidth, cutHeight, null, false);
            bitmap.recycle();
            return newBitmap;
        }
        return bitmap;
    }

    private void loadTemplate(ProjectTemplate template, String folder) {
        // A missing or "undefined" version marks a template whose transforms are kept as saved;
        // otherwise every placed layer is rescaled to this canvas. Relative paths are joined to
        // folder either way.
        boolean hasWorkspaceVersion = template.getDstWorkspaceVersion() != null
                && !template.getDstWorkspaceVersion().equals("undefined");
        template.setDstWorkspaceVersion("1");

        // 有工作区版本时按画布大小缩放
        int width = template.getTemplateWidth();
        int height = template.getTemplateHeight();

        // scale fits the template box in the canvas: a 1000x1000 template on a 1080x1920 canvas
        // gives 1.08, box 1080x1080 and offset (0, 420).
        float scale1 = (float) canvasWidth / (float) width;
        float scale2 = (float) canvasHeight / (float) height;
        float scale;
        if (scale1 > scale2) {
            scale = scale2;
        } else {
            scale = scale1;
        }

        int newHeight;
        int newWidth;
        if (scale1 > scale2) {
            newHeight = (int) (height * scale);
            newWidth = (int) (width * scale);
        } else {
            newHeight = (int) (height * scale);
            newWidth = (int) (width * scale);
        }

        // scale is recomputed from the integer box so positions match its size.
        if ((float) width / (float) height > (float) newWidth / (float) newHeight) {
            scale = (float) newWidth / (float) width;
        } else {
            scale = (float) newHeight / (float) height;
        }

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (hasWorkspaceVersion) {
            scaleX = scale;
            scaleY = scale;
        }

        // offsetX2 and offsetY2 give where the template sat on the saved screen; positions are
        // moved from there, scaled, then placed at offsetX and offsetY.
        float offsetX2 = (template.getScreenWidth() - template.getTemplateWidth()) / 2.0f;
        float offsetY2 = (template.getScreenHeight() - template.getTemplateHeight()) / 2.0f;

        float offsetX = (canvasWidth - newWidth) / 2.0f;
        float offsetY = (canvasHeight - newHeight) / 2.0f;
        // 背景图片地址
        BackgroundResource backgroundResource = template.getBackground();
        if (backgroundResource != null) {
            backgroundResource.setPath(folder.concat(File.separator).concat(backgroundResource.getPath()));
        }

        // 主图
        PhotoLayer photoLayer = template.getPhoto();
        if (photoLayer != null) {
            // 选中模板时，Photo预览暂时使用默认的图片
            try {
                // The photo file is replaced by a bundled placeholder image, center-cropped to the
                // layer's aspect and marked as placeholder; a failure is ignored and the photo
                // stays unmarked.
                InputStream ims = activity.getAssets().open("default_l.png");
                Bitmap userBitmap = BitmapFactory.decodeStream(ims);
                ims.close();
                userBitmap = centerCropBitmap(userBitmap, (int) photoLayer.getWidth(), (int) photoLayer.getHeight());


                BitmapSaver.saveBitmap(userBitmap, folder.concat(File.separator).concat(photoLayer.getPath()), Bitmap.CompressFormat.PNG);
                photoLayer.setPlaceholder(true);
            } catch (Exception e1) {

            }

            photoLayer.setPath(folder.concat(File.separator).concat(photoLayer.getPath()));

            if (hasWorkspaceVersion) {
                photoLayer.setScaleX(photoLayer.getScaleX() * scaleX);
                photoLayer.setScaleY(photoLayer.getScaleY() * scaleY);
                photoLayer.setTranslationX((photoLayer.getTranslationX() - offsetX2) * scaleX + offsetX);
                photoLayer.setTranslationY((photoLayer.getTranslationY() - offsetY2) * scaleY + offsetY);
            }
        }

        // 全局blend
        LutResource globalFilter = template.getGlobalFilter();
        if (globalFilter != null) {
            if (globalFilter.getLutPath() != null) {
                globalFilter.setLutPath(folder.concat(File.separator).concat(globalFilter.getLutPath()));
            }
            if (globalFilter.getBlendPath() != null) {
                globalFilter.setBlendPath(folder.concat(File.separator).concat(globalFilter.getBlendPath()));
            }
        }

        // 贴图
        List<StickerLayer> stickerLayers = template.getStickerList();
        if (!stickerLayers.isEmpty()) {
            for (StickerLayer stickerLayer : stickerLayers) {
                if (stickerLayer == null) {
                    continue;
                }

                // 贴图地址
                stickerLayer.setPath(folder.concat(File.separator).concat(stickerLayer.getPath()));

                if (hasWorkspaceVersion) {
                    stickerLayer.setScaleX(stickerLayer.getScaleX() * scaleX);
                    stickerLayer.setScaleY(stickerLayer.getScaleY() * scaleY);
                    stickerLayer.setTranslationX((stickerLayer.getTranslationX() - offsetX2) * scaleX + offsetX);
                    stickerLayer.setTranslationY((stickerLayer.getTranslationY() - offsetY2) * scaleY + offsetY);
                }
                // Sticker elements are tagged "paint" or "sticker" by key prefix.
                BaseSticker treeSticker = new BlankSticker(activity, (int) stickerLayer.getWidth(), (int) stickerLayer.getHeight());
                readTransform(stickerLayer, treeSticker);
                treeSticker.content = stickerLayer.getKey();
                if (!TextUtils.isEmpty(stickerLayer.getKey())) {
                    treeSticker.tag = stickerLayer.getKey().startsWith("paint") ? "paint" : "sticker";
                }
                stickerLayer.setElement(treeSticker);
            }
        }

        // style text
        List<StyleTextLayer> styleTextLayers = template.getStyleTextList();
        if (!styleTextLayers.isEmpty()) {
            for (StyleTextLayer styleTextLayer : styleTextLayers) {
                if (styleTextLayer == null) {
                    continue;
                }

                if (hasWorkspaceVersion) {
                    styleTextLayer.setScaleX(styleTextLayer.getScaleX() * scaleX);
                    styleTextLayer.setScaleY(styleTextLayer.getScaleY() * scaleY);
                    styleTextLayer.setTranslationX((styleTextLayer.getTranslationX() - offsetX2) * scaleX + offsetX);
                    styleTextLayer.setTranslationY((styleTextLayer.getTranslationY() - offsetY2) * scaleY + offsetY);
                }

                String json = folder.concat(File.separator).concat(styleTextLayer.getConfigJsonPath());
                String bgPath = folder.concat(File.separator).concat(styleTextLayer.getBgPath());
                StyleTextElement styleTextElement = new StyleTextElement(activity);
                styleTextLayer.setPath(folder.concat(File.separator).concat(styleTextLayer.getPath()));
                styleTextLayer.setBgPath(bgPath);
                styleTextLayer.setConfigJsonPath(json);

                // The listener prepares the style text element from the layer before its fields
                // are set, so a listener is required here.
                listener.updateStyleText(styleTextElement, styleTextLayer, true);

                styleTextElement.content = styleTextLayer.getKey();
                readTransform(styleTextLayer, styleTextElement);
                styleTextElement.fontUrl = styleTextLayer.getFontUrl();
                styleTextElement.fontMd5 = styleTextLayer.getFontMd5();
                styleTextElement.fontPath = styleTextLayer.getFontPath();

                styleTextElement.bgMd5 = styleTextLayer.getBgMd5();
                styleTextElement.bgUrl = styleTextLayer.getBgUrl();
                styleTextElement.jsonMd5 = styleTextLayer.getJsonMd5();
                styleTextElement.tag = "style_text";
                styleTextElement.bgPath = bgPath;
                styleTextElement.configJsonPath = json;
                styleTextElement.text = styleTextLayer.getText();
                styleTextElement.updateRotation();
                styleTextLayer.setElement(styleTextElement);
            }
        }

        // 文字
        List<TextResource> textResources = template.getCustomTextList();
        if (!textResources.isEmpty()) {
            for (TextResource textResource : textResources) {
                if (textResource == null) {
                    continue;
                }
                textResource.setPath(folder.concat(File.separator).concat(textResource.getPath()));

                if (hasWorkspaceVersion) {
                    textResource.setScaleX(textResource.getScaleX() * scaleX);
                    textResource.setScaleY(textResource.getScaleY() * scaleY);
                    textResource.setTranslationX((textResource.getTranslationX() - offsetX2) * scaleX + offsetX);
                    textResource.setTranslationY((textResource.getTranslationY() - offsetY2) * scaleY + offsetY);
                }
                TextSticker textSticker = new TextSticker(activity);
                textSticker.content = textResource.getKey();
                textResource.setElement(textSticker);
                textSticker.fontUrl = textResource.getFontUrl();
                textSticker.fontMd5 = textResource.getFontMd5();
                readTextProperties(textSticker.style, textResource);
                // The font is loaded only when md5 and path are set and the file exists.
                if (!TextUtils.isEmpty(textResource.getFontMd5()) && !TextUtils.isEmpty(textResource.getFontMd5())
                        && !TextUtils.isEmpty(textResource.getFontPath())) {
                    File f = new File(textResource.getFontPath());
                    if (f.exists()) {
                        textSticker.style.setTypeface(Typeface.createFromFile(f.getAbsolutePath()));
                    }

                }

                textSticker.tag = "custom_text";
                textSticker.setText(textResource.getText());
                readTransform(textResource, textSticker);
            }

        }

        // Svg 边框
        SvgResource svgResource = template.getBorderMask();
        if (svgResource != null) {
            svgResource.setSvgPath(folder.concat(File.separator).concat(svgResource.getSvgPath()));

            if (hasWorkspaceVersion) {
                svgResource.setScaleX(svgResource.getScaleX() * scaleX);
                svgResource.setScaleY(svgResource.getScaleY() * scaleY);
                svgResource.setTranslationX((svgResource.getTranslationX() - offsetX2) * scaleX + offsetX);
                svgResource.setTranslationY((svgResource.getTranslationY() - offsetY2) * scaleY + offsetY);
            }

            BaseSticker borderSticker = new BlankSticker(activity, (int) svgResource.getWidth(), (int) svgResource.getHeight());
            borderSticker.tag = "border_mask";
            borderSticker.content = "border_mask";
            readTransform(svgResource, borderSticker);
            svgResource.setElement(borderSticker);
        }
    }

    private void initClearColor() {
        // screenTarget fills the screen and clears to the listener's color, or to transparent.
        screenTarget.setParam("is_fill_screen", 1);
        if (listener != null) {
            float[] rgba = listener.getClearColor();
            screenTarget.nativeSetClearColor(rgba[0], rgba[1], rgba[2], rgba[3]);
        } else {
            screenTarget.nativeSetClearColor(0f, 0f, 0f, 0f);
        }
    }

    static void computeFitRect(int[] rect2,
                               int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        // Writes the fitted image rect {x, y, width, height} into rect2. Example: view 1000x2000
        // and image 500x500 give scale 2, offset (0, 500) and rect (0, 500, 1000, 999).
        float sx = (float) viewWidth / imageWidth;
        float sy = (float) viewHeight / imageHeight;
        float scale = sx > sy ? sy : sx; // minimum scale to fit inside the view

        // 变换图片坐标到view坐标
        int offsetX = (int) Math.ceil((viewWidth - imageWidth * scale) / 2f);
        int offsetY = (int) Math.ceil((viewHeight - imageHeight * scale) / 2f);
        int scaledImageWidth = (int) (scale * imageWidth);
        int scaledImageHeight = (int) (scale * imageHeight);

        // 如果跟目标大小有差异，再减1向下取整
        int maxImageWidth = scaledImageWidth - (imageWidth * scale == viewWidth ? 0 : 1);
        int maxImageHeight = scaledImageHeight - (imageHeight * scale == viewHeight ? 0 : 1);

        rect2[0] = offsetX;
        rect2[1] = offsetY;
        rect2[2] = maxImageWidth;
        rect2[3] = maxImageHeight;

    }

    public final class ClearProjectEvent implements Runnable {

        /**
         * Cancels a session: workingProject, which must be set, is applied again, the photo
         * element's transform is restored from it and the photo is reselected.
         */
        final StickerEditor editor;

        public ClearProjectEvent() {
            this.editor = StickerEditor.this;
        }

        @Override
        public final void run() {
            editor.applyProject(editor.workingProject, true, true, null, false);
            PhotoLayer photo = editor.workingProject.getPhoto();
            if (photo != null && editor.photoModel != null) {
                BaseSticker sticker = editor.findElementByModel(editor.photoModel);
                if (sticker != null) {
                    StickerEditor.readTransform(photo, sticker);
                }
                editor.maskController.setCurrentSticker(sticker);
            }
            editor.workingProject = null;
        }
    }

    public final class AddStickerEvent implements Runnable {

        /**
         * Sets an image background from bitmap on the GL thread and refits the photo to the
         * proportion.
         */
        final StickerEditor editor;
        final BackgroundResource resource;
        final Bitmap bitmap;

        public AddStickerEvent(BackgroundResource backgroundResource, Bitmap source) {
            this.editor = StickerEditor.this;
            this.resource = backgroundResource;
            this.bitmap = source;
        }

        @Override
        public final void run() {
            if (editor.listener != null) {
                editor.listener.commitEdit();
            }

            ProjectTemplate project = editor.project;
            ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(editor.activity));
            BackgroundResource background = copy.getBackground();
            if (background == null) {
                background = new BackgroundResource(resource.getId(), resource.getCategoryIdList());
            } else {
                background.setId(resource.getId());
                background.setCategoryIdList(resource.getCategoryIdList());
            }

            // An unlocked proportion takes the template canvas size or the photo size.
            if (!resource.isAlreadyUseProportion()) {
                if (editor.restoredFromTemplate) {
                    resource.setProportionX(editor.canvasSize.x);
                    resource.setProportionY(editor.canvasSize.y);
                } else if (editor.photoModel != null) {
                    resource.setProportionX(editor.photoModel.getTextureWidth());
                    resource.setProportionY(editor.photoModel.getTextureHeight());
                }
            }

            int cropWidth = bitmap.getWidth();
            int cropHeight = bitmap.getHeight();
            // The bitmap is cut to the proportion for the photo fit: 1000x800 with 1:1 gives 1000
            // < 800 false, so width 800 and box 800x800.
            if (resource.getProportionY() * cropWidth < resource.getProportionX() * cropHeight) {
                cropHeight = (int) ((float) resource.getProportionY() / resource.getProportionX() * cropWidth);
            } else {
                cropWidth = (int) ((float) resource.getProportionX() / resource.getProportionY() * cropHeight);
            }

            background.setAlreadyUseProportion(resource.isAlreadyUseProportion());
            copy.setBackground(background);
            background.setUseBgColor(false);
            background.setUseDefaultBgColor(false);
            editor.fitPhotoToCanvas(copy, resource.getProportionX(), resource.getProportionY(), cropWidth, cropHeight);

            background.setPath(editor.saveBitmapToFile(bitmap, true, true, false));
            background.setColor(Color.WHITE);
            background.setProportionX(resource.getProportionX());
            background.setProportionY(resource.getProportionY());

            editor.applyProject(copy, true, true, null, false);
            editor.refreshSticker();
        }
    }

    public final class SetSelectionEvent implements Runnable {

        /**
         * Sets a solid color background at the proportion's size and refits the photo to it; the
         * proportion must be positive for createBitmap.
         */
        final StickerEditor editor;
        final BackgroundResource resource;
        final int color;

        public SetSelectionEvent(BackgroundResource backgroundResource, int previewColor) {
            this.editor = StickerEditor.this;
            this.resource = backgroundResource;
            this.color = previewColor;
        }

        @Override
        public final void run() {
            if (editor.listener != null) {
                editor.listener.commitEdit();
            }

            ProjectTemplate project = editor.project;
            ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(editor.activity));
            BackgroundResource background = copy.getBackground();
            if (background == null) {
                background = new BackgroundResource(resource.getId(), resource.getCategoryIdList());
            } else {
                background.setId(resource.getId());
                background.setCategoryIdList(resource.getCategoryIdList());
            }

            if (!resource.isAlreadyUseProportion()) {
                if (editor.restoredFromTemplate) {
                    resource.setProportionX(editor.canvasSize.x);
                    resource.setProportionY(editor.canvasSize.y);
                } else if (editor.photoModel != null) {
                    resource.setProportionX(editor.photoModel.getTextureWidth());
                    resource.setProportionY(editor.photoModel.getTextureHeight());
                }
            }

            background.setAlreadyUseProportion(resource.isAlreadyUseProportion());
            background.setUseDefaultBgColor(false);
            background.setUseBgColor(true);

            Bitmap fillBitmap = Bitmap.createBitmap(resource.getProportionX(), resource.getProportionY(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fillBitmap);
            canvas.drawColor(color);
            background.setPath(editor.saveBitmapToFile(fillBitmap, true, true, false));
            background.setColor(color);

            copy.setBackground(background);
            editor.fitPhotoToCanvas(copy, resource.getProportionX(), resource.getProportionY(),
                    resource.getProportionX(), resource.getProportionY());
            background.setProportionX(resource.getProportionX());
            background.setProportionY(resource.getProportionY());

            editor.applyProject(copy, true, true, null, false);
            editor.refreshSticker();
        }
    }

    public final class ClearFilterEvent implements Runnable {
        /**
         * Cancels a filter edit: the photo element's current transform is written into
         * workingProject's photo, so its position survives, then workingProject is applied again.
         */
        final StickerEditor editor;

        public ClearFilterEvent() {
            this.editor = StickerEditor.this;
        }

        @Override
        public final void run() {
            PhotoLayer photo = this.editor.workingProject.getPhoto();
            if (!(photo == null || this.editor.photoModel == null)) {
                BaseSticker element = this.editor.findElementByModel(this.editor.photoModel);
                if (element != null) {
                    StickerEditor.writeTransform(photo, element);
                }
            }
            this.editor.applyProject(this.editor.workingProject, true, true, null, false);
            this.editor.workingProject = null;
        }
    }

    public final class ApplyLutTask implements Runnable {
        /**
         * Sets a copy of the filter as the global filter and, for a blend, inserts "global_blend"
         * above the background and photo. Applied queued without notifying.
         */
        final StickerEditor editor;
        final LutResource filter;

        public ApplyLutTask(LutResource lutResource) {
            this.editor = StickerEditor.this;
            this.filter = lutResource;
        }

        @Override
        public final void run() {
            ProjectTemplate newProject = new ProjectTemplate(this.editor.project, ProjectBuilder.getAppVersion(this.editor.activity));
            newProject.setGlobalFilter(new LutResource(this.filter));
            if (this.filter.isHasBlend() && !TextUtils.isEmpty(this.filter.getBlendPath()) && !this.editor.layerKeys.contains("global_blend")) {
                int index = newProject.getBackground() != null ? 1 : 0;
                if (newProject.getPhoto() != null) {
                    index++;
                }
                this.editor.layerKeys.add(index, "global_blend");
                newProject.setLayerKeyList(this.editor.layerKeys);
            }
            this.editor.applyProject(newProject, false, false, null, false);
        }
    }

    public final class IntensityEvent implements Runnable {
        /**
         * Changes only the global filter's intensity on the calling thread; a global filter must
         * exist.
         */
        final StickerEditor editor;
        final float intensity;

        public IntensityEvent(float f) {
            this.editor = StickerEditor.this;
            this.intensity = f;
        }

        @Override
        public final void run() {
            ProjectTemplate oldProject = this.editor.project;
            ProjectTemplate newProject = new ProjectTemplate(oldProject, ProjectBuilder.getAppVersion(this.editor.activity));
            newProject.getGlobalFilter().setIntensity(this.intensity);
            this.editor.applyProject(newProject, true, false, null, false);
        }
    }

    public final class ApplyFilterEvent implements Runnable {
        /**
         * Rebuilds the edited model's chain for a filter preview: LUT, two blur passes, blend
         * overlay, then eraser mask, each added only when requested. The end then passes through
         * the global filter, sticker eraser or overlay target to outputTarget, with
         * framebufferTarget attached for readback.
         */
        final StickerEditor editor;
        final LutResource filter;
        final AdjustParams params;

        public ApplyFilterEvent(LutResource lutResource, AdjustParams adjustParams) {
            this.editor = StickerEditor.this;
            this.filter = lutResource;
            this.params = adjustParams;
        }

        @Override
        public final void run() {
            Model model = this.editor.activeModel;
            if (model != null) {
                boolean targetSizeChanged;
                // framebufferTarget follows the model texture; targetSizeChanged lets existing
                // targets resize.
                if (this.editor.bitmapWidth == model.getTextureWidth() && this.editor.bitmapHeight == model.getTextureHeight()) {
                    targetSizeChanged = false;
                } else {
                    this.editor.bitmapWidth = model.getTextureWidth();
                    this.editor.bitmapHeight = model.getTextureHeight();
                    this.editor.framebufferTarget.changedFramebufferSize(model.getTextureWidth(), model.getTextureHeight());
                    targetSizeChanged = true;
                }
                // The auxiliary size caps the longer side at exportConfig's max: a 4000x2000
                // texture with max 2048 gives 2048x1024.
                int max = Math.max(model.getTextureWidth(), model.getTextureHeight());
                float ratio = ((float) model.getTextureWidth()) / ((float) model.getTextureHeight());
                int size = Math.min(this.editor.exportConfig.getMaxSize(), max);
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
                // The model's old chain and the overlay's chain are cut before rebuilding.
                model.deleteChain();
                if (this.editor.blendOverlayModel != null) {
                    this.editor.blendOverlayModel.deleteChain();
                }
                Target target;
                if (this.filter != null) {
                    if (this.filter.isHasLut() && !TextUtils.isEmpty(this.filter.getLutPath())) {
                        if (this.editor.modelLutTarget == null) {
                            this.editor.modelLutTarget = new Target("lookup_filter", auxWidth, auxHeight);
                        } else if (targetSizeChanged) {
                            this.editor.modelLutTarget.changedFramebufferSize(auxWidth, auxHeight);
                        }
                        boolean needChangeBitmap;
                        // The LUT bitmap reloads only when the filter differs and its LUT path
                        // changed.
                        if (this.editor.blendInfo == null || this.editor.blendInfo.compareTo(this.filter) != 0) {
                            needChangeBitmap = true;
                        } else {
                            needChangeBitmap = false;
                        }
                        if (needChangeBitmap) {
                            if (this.editor.blendInfo != null && this.filter.getLutPath().equals(this.editor.blendInfo.getLutPath())) {
                                needChangeBitmap = false;
                            } else {
                                needChangeBitmap = true;
                            }
                            if (needChangeBitmap) {
                                Bitmap bitmap = BitmapFactory.decodeFile(this.filter.getLutPath());
                                if (this.editor.modelLutTextureId == -1) {
                                    this.editor.modelLutTextureId = TextureUtils.createTexture(new TextureConfig());
                                }
                                TextureUtils.uploadBitmap(this.editor.modelLutTextureId, bitmap);
                                this.editor.modelLutTarget.setParam("lut_texture_id", this.editor.modelLutTextureId);
                            }
                        }
                        this.editor.modelLutTarget.setParam("lut_identity", this.filter.getIntensity());
                        model.addTarget(this.editor.modelLutTarget);
                        target = this.editor.modelLutTarget;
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
                            // With the same blend path, the overlay is rebuilt only when the fill
                            // type changed.
                            if (this.editor.blendInfo != null && this.filter.getBlendPath().equals(this.editor.blendInfo.getBlendPath())) {
                                needCreateBlend = this.editor.blendInfo.getBlendFillType() != this.filter.getBlendFillType();
                            }
                            BaseLayer layer = null;
                            if (needCreateBlend) {
                                // The layout base is the model's sticker layer, with its current
                                // transform written first, or the photo layer.
                                if (model != this.editor.photoModel) {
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
                                    if (this.editor.blendOverlayModel == null) {
                                        this.editor.blendOverlayModel = new Model(blend, new TextureConfig());
                                        this.editor.blendOverlayModel.nativeSetBlend(1, 771);
                                        // The overlay goes just above the active model's key, or
                                        // at index 1 when the key is not found; the active model
                                        // must have an element.
                                        int targetIndex = this.editor.project.getLayerKeyList().indexOf(this.editor.findElementByModel(this.editor.activeModel).content);
                                        if (targetIndex < 0) {
                                            targetIndex = 0;
                                        }
                                        this.editor.glEngine.addModel(this.editor.blendOverlayModel, targetIndex + 1);
                                    } else {
                                        this.editor.blendOverlayModel.setTexture(blend);
                                    }
                                    LutResource blendLut = new LutResource(this.filter);
                                    // The blend box is laid out over an auxiliary-size base at the
                                    // origin, then mapped into that base with
                                    // computeTransformMatrix.
                                    layer = new BaseLayer();
                                    layer.setWidth(auxWidth);
                                    layer.setHeight(auxHeight);
                                    StickerEditor.copyLayoutBox(blendLut, layer, blendLut.getBlendFillType(), blend.getWidth(), blend.getHeight());
                                    BlankSticker fillBox = new BlankSticker(this.editor.activity, blend.getWidth(), blend.getHeight());
                                    StickerEditor.readTransform(blendLut, fillBox);
                                    float[] matrix = this.editor.blendOverlayModel.getMatrix();
                                    StickerEditor.computeTransformMatrix(fillBox, matrix, layer);
                                    this.editor.blendOverlayModel.setMatrixForBlend(matrix);
                                    this.editor.blendOverlayModel.setShaderBlendMode(this.filter.getBlendMode());
                                    this.editor.blendOverlayModel.nativeEnableGLBlend(true);
                                }
                            }
                        }
                        if (this.editor.blendOverlayModel != null) {
                            this.editor.blendOverlayModel.setBlendValue(this.filter.getIntensity());
                        }
                    } else if (this.editor.blendOverlayModel != null) {
                        this.editor.glEngine.deleteModelAndChain(this.editor.blendOverlayModel);
                        this.editor.blendOverlayModel = null;
                    }
                } else {
                    target = null;
                }
                // The filter is remembered for the next comparison.
                if (this.filter == null) {
                    this.editor.blendInfo = null;
                } else {
                    this.editor.blendInfo = new LutResource(this.filter);
                }
                // Blur runs only for "edit_blur_gaussian" with a positive intensity, at most 1024
                // on the long side.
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
                    // blurRadius holds the last blur radius. A new radius rebuilds a pass; otherwise it is
                    // only resized when the texture size changed.
                    if (this.editor.horizontalBlurTarget == null || radius != this.editor.blurRadius) {
                        this.editor.horizontalBlurTarget = new Target("gaussian_blur_filter", blurWidth, blurHeight, radius, blurSize, false, true);
                        this.editor.horizontalBlurTarget.setParam("width_factor", 1.0f);
                        this.editor.horizontalBlurTarget.setParam("height_factor", 0.0f);
                    } else if (targetSizeChanged) {
                        this.editor.horizontalBlurTarget.changedFramebufferSize(blurWidth, blurHeight);
                    }
                    if (target != null) {
                        target.addTarget(this.editor.horizontalBlurTarget);
                    } else {
                        model.addTarget(this.editor.horizontalBlurTarget);
                    }
                    target = this.editor.horizontalBlurTarget;
                    if (this.editor.verticalBlurTarget == null || radius != this.editor.blurRadius) {
                        this.editor.verticalBlurTarget = new Target("gaussian_blur_filter", blurWidth, blurHeight, radius, blurSize, false, true);
                        this.editor.verticalBlurTarget.setParam("width_factor", 0.0f);
                        this.editor.verticalBlurTarget.setParam("height_factor", 1.0f);
                    } else if (targetSizeChanged) {
                        this.editor.verticalBlurTarget.changedFramebufferSize(blurWidth, blurHeight);
                    }
                    this.editor.blurRadius = radius;
                    if (target != null) {
                        target.addTarget(this.editor.verticalBlurTarget);
                    } else {
                        model.addTarget(this.editor.verticalBlurTarget);
                    }
                    target = this.editor.verticalBlurTarget;
                }
                if (this.params == null) {
                    this.editor.maskData = null;
                } else {
                    this.editor.maskData = new AdjustParams(this.params);
                }
                // With a blend overlay, blendOverlayTarget takes the model as its driving model
                // with an identity blend matrix and becomes the chain end.
                if (!(this.filter == null || this.filter.getBlendPath() == null || this.editor.blendOverlayModel == null)) {
                    if (this.editor.blendOverlayTarget == null) {
                        this.editor.blendOverlayTarget = new Target("blend_target", auxWidth, auxHeight);
                    } else if (targetSizeChanged) {
                        this.editor.blendOverlayTarget.changedFramebufferSize(auxWidth, auxHeight);
                    }
                    this.editor.blendOverlayTarget.setDrivingModel(model);
                    this.editor.blendOverlayTarget.disconnect();
                    this.editor.blendOverlayTarget.setParam("use_matrix_for_blend", 1);
                    float[] drivingMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
                    model.setMatrixForBlend(drivingMatrix);
                    if (target != null) {
                        target.disconnectTarget(this.editor.blendOverlayTarget);
                        target.addTarget(this.editor.blendOverlayTarget);
                    } else {
                        model.deleteTarget(this.editor.blendOverlayTarget);
                        model.addTarget(this.editor.blendOverlayTarget);
                    }
                    target = this.editor.blendOverlayTarget;
                    // blendOverlayTarget takes input from both the chain end and the blend model.
                    this.editor.blendOverlayModel.deleteTarget(this.editor.blendOverlayTarget);
                    this.editor.blendOverlayModel.addTarget(this.editor.blendOverlayTarget);
                }
                // The eraser mask is applied only after eraserView changed.
                if (this.editor.eraserDirty && this.editor.eraserBitmap != null && !this.editor.eraserBitmap.isRecycled()) {
                    if (this.editor.eraserTarget == null) {
                        this.editor.eraserTarget = new Target("mask_filter", this.editor.targetWidth, this.editor.targetHeight);
                    }
                    if (this.editor.eraserTextureId == -1) {
                        this.editor.eraserTextureId = TextureUtils.createTexture(new TextureConfig());
                    }
                    TextureUtils.uploadBitmap(this.editor.eraserTextureId, this.editor.eraserBitmap);
                    this.editor.eraserTarget.setParam("mask_texture_id", this.editor.eraserTextureId);
                    // effect_texture_id is the model's own texture.
                    this.editor.eraserTarget.setParam("effect_texture_id", model.getTextureId());
                    if (target != null) {
                        target.addTarget(this.editor.eraserTarget);
                    } else {
                        model.addTarget(this.editor.eraserTarget);
                    }
                    target = this.editor.eraserTarget;
                }
                LutResource globalLut = this.editor.project.getGlobalFilter();
                boolean isEnableGlobalLut = globalLut != null && globalLut.getLutPath() != null && globalLut.getIntensity() > 0.0f;
                // Final routing: chain end, then the global filter, blur or sticker target, then
                // outputTarget. framebufferTarget is moved to the chain end, where the commit step
                // reads the edited pixels from it.
                if (target != null) {
                    if (isEnableGlobalLut && this.editor.filterTarget != null && model.equals(this.editor.photoModel)) {
                        target.disconnectTarget(this.editor.filterTarget);
                        target.addTarget(this.editor.filterTarget);
                        this.editor.filterTarget.disconnectTarget(this.editor.outputTarget);
                        this.editor.filterTarget.addTarget(this.editor.outputTarget);
                        // screenTarget is linked only if outputTarget has no next target yet.
                        if (this.editor.outputTarget.nativeGetNextTargetCount() <= 0) {
                            this.editor.outputTarget.addTarget(this.editor.screenTarget);
                        }
                    } else if (this.editor.hasStickerErase && this.editor.stickerEraserTarget != null) {
                        Target stickerTarget = this.editor.getTargetForModel(model);
                        target.disconnectTarget(this.editor.stickerEraserTarget);
                        target.addTarget(this.editor.stickerEraserTarget);
                        this.editor.stickerEraserTarget.disconnectTarget(stickerTarget);
                        this.editor.stickerEraserTarget.addTarget(stickerTarget);
                        stickerTarget.disconnectTarget(this.editor.outputTarget);
                        stickerTarget.addTarget(this.editor.outputTarget);
                        // framebufferTarget3 is detached elsewhere and fed by the eraser target,
                        // so commitEdit reads the erased result.
                        this.editor.detachTarget(this.editor.framebufferTarget3);
                        this.editor.stickerEraserTarget.addTarget(this.editor.framebufferTarget3);
                    } else if (this.editor.isModelOnSticker(model)) {
                        Target stickerTarget = this.editor.getTargetForModel(model);
                        target.disconnectTarget(stickerTarget);
                        target.addTarget(stickerTarget);
                        stickerTarget.disconnectTarget(this.editor.outputTarget);
                        stickerTarget.addTarget(this.editor.outputTarget);
                    } else {
                        target.disconnectTarget(this.editor.outputTarget);
                        target.addTarget(this.editor.outputTarget);
                    }
                    // framebufferTarget moves to the chain end.
                    this.editor.detachTarget(this.editor.framebufferTarget);
                    target.addTarget(this.editor.framebufferTarget);
                } else {
                    if (isEnableGlobalLut && this.editor.filterTarget != null && model.equals(this.editor.photoModel)) {
                        model.addTarget(this.editor.filterTarget);
                        this.editor.filterTarget.disconnectTarget(this.editor.outputTarget);
                        this.editor.filterTarget.addTarget(this.editor.outputTarget);
                        if (this.editor.outputTarget.nativeGetNextTargetCount() <= 0) {
                            this.editor.outputTarget.addTarget(this.editor.screenTarget);
                        }
                    } else if (this.editor.hasStickerErase && this.editor.stickerEraserTarget != null) {
                        Target stickerTarget = this.editor.getTargetForModel(model);
                        model.addTarget(this.editor.stickerEraserTarget);
                        this.editor.stickerEraserTarget.disconnectTarget(stickerTarget);
                        this.editor.stickerEraserTarget.addTarget(stickerTarget);
                        stickerTarget.disconnectTarget(this.editor.outputTarget);
                        stickerTarget.addTarget(this.editor.outputTarget);
                        // A plain reroute after a sticker isolate clears the isolate flag.
                        if (this.editor.hasEraserEdit && this.filter == null && this.params == null) {
                            this.editor.hasEraserEdit = false;
                        }
                        this.editor.detachTarget(this.editor.framebufferTarget3);
                        this.editor.stickerEraserTarget.addTarget(this.editor.framebufferTarget3);
                    } else if (this.editor.isModelOnSticker(model)) {
                        Target stickerTarget = this.editor.getTargetForModel(model);
                        model.addTarget(stickerTarget);
                        stickerTarget.disconnectTarget(this.editor.outputTarget);
                        stickerTarget.addTarget(this.editor.outputTarget);
                    } else {
                        model.addTarget(this.editor.outputTarget);
                    }
                    this.editor.detachTarget(this.editor.framebufferTarget);
                    model.addTarget(this.editor.framebufferTarget);
                }
                // The photo also feeds adjustTarget and the canvas copy.
                if (model.equals(this.editor.photoModel)) {
                    model.addTarget(this.editor.adjustTarget);
                    if (this.editor.framebufferTarget2 != null) {
                        model.addTarget(this.editor.framebufferTarget2);
                    }
                }
                this.editor.glEngine.requestRenderOnCurrentThread();
            }
        }
    }

    public final class ResetEvent implements Runnable {
        final StickerEditor editor;
        final Runnable onDone;

        public ResetEvent(Runnable runnable) {
            this.editor = StickerEditor.this;
            this.onDone = runnable;
        }

        @Override
        public final void run() {
            // Saves the edited model: framebufferTarget is read at the texture size into a bitmap,
            // which becomes the texture and is saved. The plain chain is rebuilt and the path
            // written into a new project, which is then applied.
            Model model = this.editor.activeModel;
            if (model != null) {
                Target framebufferTarget = this.editor.framebufferTarget;
                // 4 bytes per pixel at the model's texture size.
                byte[] data = new byte[((model.getTextureWidth() * model.getTextureHeight()) << 2)];
                framebufferTarget.nativeReadPixels(data);
                ByteBuffer byteBuffer = ByteBuffer.allocate((model.getTextureWidth() * model.getTextureHeight()) << 2);
                byteBuffer.put(data);
                ((Buffer) byteBuffer).position(0);
                Bitmap bitmap = Bitmap.createBitmap(model.getTextureWidth(), model.getTextureHeight(), Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byteBuffer);
                model.setTexture(bitmap);
                model.deleteChain();
                if (this.editor.blendOverlayModel != null) {
                    this.editor.blendOverlayModel.deleteChain();
                }
                // The photo goes back through filterTarget when a global LUT is active.
                if (model == this.editor.photoModel) {
                    LutResource globalLut = this.editor.project.getGlobalFilter();
                    if (globalLut != null && globalLut.getLutPath() != null && globalLut.getIntensity() > 0.0f) {
                        model.addTarget(this.editor.filterTarget);
                        this.editor.filterTarget.addTarget(this.editor.outputTarget);
                    } else {
                        model.addTarget(this.editor.outputTarget);
                    }
                } else if (this.editor.hasStickerErase && this.editor.stickerEraserTarget != null) {
                    Target stickerTarget = this.editor.getTargetForModel(model);
                    model.addTarget(this.editor.stickerEraserTarget);
                    this.editor.stickerEraserTarget.addTarget(stickerTarget);
                    stickerTarget.addTarget(this.editor.outputTarget);
                } else if (this.editor.isModelOnSticker(model)) {
                    Target stickerTarget = this.editor.getTargetForModel(model);
                    model.addTarget(stickerTarget);
                    stickerTarget.addTarget(this.editor.outputTarget);
                } else {
                    model.addTarget(this.editor.outputTarget);
                }
                // screenTarget is linked only if outputTarget has no next target yet.
                if (this.editor.outputTarget.nativeGetNextTargetCount() <= 0) {
                    this.editor.outputTarget.addTarget(this.editor.screenTarget);
                }
                if (this.editor.listener != null) {
                    this.editor.listener.beginSnapshot();
                }
                // keepAlpha false saves unpremultiplied, between the listener's snapshot begin and
                // end calls.
                String path = this.editor.saveBitmapToFile(bitmap, true, false, true);
                if (this.editor.listener != null) {
                    this.editor.listener.endSnapshot();
                }
                ProjectTemplate oldProject = this.editor.project;
                ProjectTemplate newProject = new ProjectTemplate(oldProject, ProjectBuilder.getAppVersion(this.editor.activity));
                // Only the photo path records a history step here; a sticker only gets its path
                // updated.
                if (model == this.editor.photoModel) {
                    PhotoLayer photo = newProject.getPhoto();
                    if (photo == null) {
                        photo = new PhotoLayer();
                    }
                    photo.setPath(path);
                    newProject.setPhoto(photo);
                    this.editor.pushHistory(newProject, -1);
                } else {
                    for (StickerLayer layer : newProject.getStickerList()) {
                        if (!(layer == null || layer.getElement() == null)) {
                            BaseSticker sticker = layer.getElement();
                            Model stickerModel = this.editor.modelMap.get(sticker.content);
                            if (stickerModel != null && model == stickerModel) {
                                layer.setPath(path);
                                break;
                            }
                        }
                    }
                }
                // The preview state is cleared before applying.
                this.editor.blendInfo = null;
                this.editor.maskData = null;
                if (this.editor.blendOverlayTarget != null) {
                    this.editor.blendOverlayTarget.setParam("use_matrix_for_blend", 0);
                    this.editor.blendOverlayTarget.setDrivingModel(null);
                    this.editor.blendOverlayTarget.disconnect();
                    this.editor.blendOverlayTarget = null;
                }
                if (this.editor.blendOverlayModel != null) {
                    this.editor.glEngine.deleteModelAndChain(this.editor.blendOverlayModel);
                    this.editor.blendOverlayModel = null;
                }
                this.editor.applyProject(newProject, true, true, null, false);
                // The photo stays selected after the apply.
                if (this.editor.activeModel == this.editor.photoModel) {
                    this.editor.maskController.setCurrentSticker(this.editor.findElementByModel(this.editor.photoModel));
                }
                if (this.editor.hasEraserEdit) {
                    this.editor.hasEraserEdit = false;
                }
                if (this.onDone != null) {
                    this.onDone.run();
                }
            }
        }
    }

    /**
     * Renders outputTarget once into the offscreen snapshotTarget. It optionally copies the pixels
     * into a bitmap cached under cacheKey.
     */
    public final class SnapshotEvent implements Runnable {

        final StickerEditor editor;
        final boolean readPixels;
        final String cacheKey;

        public SnapshotEvent(boolean read, String key) {
            this.editor = StickerEditor.this;
            this.readPixels = read;
            this.cacheKey = key;
        }

        @Override
        public final void run() {
            // snapshotTarget is created at target size on first use.
            if (editor.snapshotTarget == null) {
                editor.snapshotTarget = new Target("framebuffer_target", editor.targetWidth, editor.targetHeight);
            }

            // Disconnecting first keeps snapshotTarget from being added to outputTarget twice.
            editor.outputTarget.disconnectTarget(editor.snapshotTarget);
            editor.outputTarget.addTarget(editor.snapshotTarget);
            // glFinish waits for the render to complete before the target is unlinked and read.
            editor.glEngine.requestRenderOnCurrentThread(true);
            GLES20.glFinish();
            editor.outputTarget.disconnectTarget(editor.snapshotTarget);
            editor.snapshotTarget.disconnect();

            if (readPixels) {
                // 4 bytes per pixel at target size; the rows stay in GL order.
                byte[] data = new byte[editor.targetWidth * editor.targetHeight << 2];
                editor.snapshotTarget.nativeReadPixels(data);
                // A set chainModel takes the snapshot as its texture.
                if (editor.chainModel != null) {
                    editor.chainModel.replaceFramebufferTexture(editor.snapshotTarget);
                }

                ByteBuffer buffer = ByteBuffer.allocate(editor.targetWidth * editor.targetHeight << 2);
                buffer.put(data);
                buffer.position(0);
                Bitmap bitmap = Bitmap.createBitmap(editor.targetWidth, editor.targetHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // The bitmap is stored under cacheKey for later readers.
                editor.bitmapCache.put(cacheKey, bitmap);

                // Clearing outputPath makes RelinkSnapshotTask load the texture again from the freshly
                // cached bitmap.
                if (editor.outputPath != null && editor.outputPath.equals(cacheKey)) {
                    editor.outputPath = null;
                }
            }
        }
    }

    public final class RenderEvent implements Runnable {

        final StickerEditor editor;

        public RenderEvent() {
            this.editor = StickerEditor.this;
        }

        @Override
        public final void run() {
            // Reads the cropped framebuffer, drops the temporary snapshot entry and shows the
            // bitmap through the listener on the UI thread.
            if (editor.listener != null) {
                editor.listener.commitEdit();
            }

            final Bitmap bitmap = editor.readFramebuffer(true, 0, 0);
            editor.bitmapCache.remove("snapshot_key_temp");

            editor.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (editor.listener != null) {
                        editor.listener.notifyChanged();
                        editor.listener.showBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the adjustment chain of photoModel from the map in a fixed order: exposure, contrast,
     * saturation, fade, warmth, structure, sharpen, vignette, grain. Steps whose key is absent are
     * skipped. The chain then ends at outputTarget and framebufferTarget, and a render is requested.
     */
    public final class ApplyAdjustmentsTask implements Runnable {
        /**
         * Editor whose photoModel, targets and texture ids this task uses and updates.
         */
        final StickerEditor editor;
        /**
         * Keys are the "edit_adjust_*" strings. Values are cast to AdjustParams, so another value type
         * throws ClassCastException and a null value throws on getIntensity.
         */
        final HashMap adjustments;

        public ApplyAdjustmentsTask(HashMap adjustments) {
            this.editor = StickerEditor.this;
            this.adjustments = adjustments;
        }

        @Override
        public final void run() {
            // With no photoModel nothing is rebuilt and no render is requested.
            Model model = editor.photoModel;
            if(model != null) {
                // Check if texture dimensions have changed
                boolean textureChanged = false;
                // framebufferTarget follows the texture size, and textureChanged lets existing
                // targets resize.
                if(editor.bitmapWidth != model.getTextureWidth() || editor.bitmapHeight != model.getTextureHeight()) {
                    textureChanged = true;
                    editor.bitmapWidth = model.getTextureWidth();
                    editor.bitmapHeight = model.getTextureHeight();
                    editor.framebufferTarget.changedFramebufferSize(model.getTextureWidth(), model.getTextureHeight());
                }

                // Calculate target dimensions for filter rendering
                int maxDimension = Math.max(model.getTextureWidth(), model.getTextureHeight());
                float aspectRatio = (float)model.getTextureWidth() / (float)model.getTextureHeight();
                // Targets cap the long side at exportConfig's max: 4000x2000 with 2048 gives
                // 2048x1024.
                int targetMaxSize = Math.min(editor.exportConfig.getMaxSize(), maxDimension);
                int targetWidth = model.getTextureWidth() > model.getTextureHeight()
                    ? targetMaxSize : (int)((float)targetMaxSize * aspectRatio);
                int targetHeight = model.getTextureWidth() >= model.getTextureHeight()
                    ? (int)((float)targetMaxSize / aspectRatio) : targetMaxSize;

                // Clear existing filter chain
                model.deleteChain();

                // chainTail is the last target added, so each step links after the previous one.
                Target chainTail = null;

                // Apply exposure adjustment
                if(adjustments.containsKey("edit_adjust_exposure")) {
                    AdjustParams exposureParam = (AdjustParams)adjustments.get("edit_adjust_exposure");
                    float exposureValue = exposureParam.getIntensity();
                    // The sign picks the LUT and the absolute value is the intensity.
                    boolean isNegative = exposureValue < 0.0F;
                    if(isNegative) {
                        exposureValue = Math.abs(exposureValue);
                    }

                    Target exposureTarget = isNegative ? editor.negativeExposureTarget : editor.positiveExposureTarget;
                    int textureIndex = isNegative ? editor.negativeExposureTextureId : editor.positiveExposureTextureId;

                    // Each sign's LUT asset is loaded once; if loading fails the id stays -1 and
                    // exposure is skipped.
                    if(textureIndex == -1) {
                        String lutAssetPath = isNegative ? "lut/exposure_negative.jpg" : "lut/exposure_positive.jpg";

                        try {
                            InputStream lutStream = editor.activity.getAssets().open(lutAssetPath);
                            Bitmap lutBitmap = BitmapFactory.decodeStream(lutStream);
                            lutStream.close();
                            textureIndex = TextureUtils.createTexture(new TextureConfig());
                            TextureUtils.uploadBitmap(textureIndex, lutBitmap);
                        } catch(IOException ioException) {
                            ;
                        }

                        if(isNegative) {
                            editor.negativeExposureTextureId = textureIndex;
                        } else {
                            editor.positiveExposureTextureId = textureIndex;
                        }
                    }

                    // The exposure target exists only once its texture loaded.
                    if(textureIndex != -1) {
                        if(exposureTarget == null) {
                            exposureTarget = new Target("lookup_filter", targetWidth, targetHeight);
                            if(isNegative) {
                                editor.negativeExposureTarget = exposureTarget;
                            } else {
                                editor.positiveExposureTarget = exposureTarget;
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
                    if(editor.contrastTarget == null) {
                        editor.contrastTarget = new Target("contrast_filter", targetWidth, targetHeight);
                    } else if(textureChanged) {
                        editor.contrastTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams contrastParam = (AdjustParams)adjustments.get("edit_adjust_contrast");
                    editor.contrastTarget.setParam("intensity", contrastParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.contrastTarget);
                    } else {
                        model.addTarget(editor.contrastTarget);
                    }
                    chainTail = editor.contrastTarget;
                }

                // Apply saturation adjustment
                if(adjustments.containsKey("edit_adjust_saturation")) {
                    if(editor.saturationTarget == null) {
                        editor.saturationTarget = new Target("saturation_filter", targetWidth, targetHeight);
                    } else if(textureChanged) {
                        editor.saturationTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams saturationParam = (AdjustParams)adjustments.get("edit_adjust_saturation");
                    editor.saturationTarget.setParam("intensity", saturationParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.saturationTarget);
                    } else {
                        model.addTarget(editor.saturationTarget);
                    }
                    chainTail = editor.saturationTarget;
                }

                // Apply fade adjustment
                if(adjustments.containsKey("edit_adjust_fade")) {
                    if(editor.fadeTarget == null) {
                        editor.fadeTarget = new Target("fade_filter", targetWidth, targetHeight);
                    } else if(textureChanged) {
                        editor.fadeTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams fadeParam = (AdjustParams)adjustments.get("edit_adjust_fade");
                    editor.fadeTarget.setParam("intensity", fadeParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.fadeTarget);
                    } else {
                        model.addTarget(editor.fadeTarget);
                    }
                    chainTail = editor.fadeTarget;
                }

                // Apply temperature adjustment
                if(adjustments.containsKey("edit_adjust_warmth")) {
                    if(editor.temperatureTarget == null) {
                        editor.temperatureTarget = new Target("temperature_filter", targetWidth, targetHeight);
                    } else if(textureChanged) {
                        editor.temperatureTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams warmthParam = (AdjustParams)adjustments.get("edit_adjust_warmth");
                    editor.temperatureTarget.setParam("intensity", warmthParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.temperatureTarget);
                    } else {
                        model.addTarget(editor.temperatureTarget);
                    }
                    chainTail = editor.temperatureTarget;
                }

                // Apply structure adjustment
                if(adjustments.containsKey("edit_adjust_structure")) {
                    if(editor.structureTarget == null) {
                        // Structure uses a 512x512 blur size and a brightness LUT loaded once with
                        // the target.
                        editor.structureTarget = new Target("structure_target", targetWidth, targetHeight);
                        editor.structureTarget.setParam("blur_width", 512);
                        editor.structureTarget.setParam("blur_height", 512);

                        try {
                            InputStream textureStream = editor.activity.getAssets().open("lut/brightness_negative_30_256_1.png");
                            Bitmap textureBitmap = BitmapFactory.decodeStream(textureStream);
                            textureStream.close();
                            int textureIndex = TextureUtils.createTexture(new TextureConfig());
                            TextureUtils.uploadBitmap(textureIndex, textureBitmap);
                            editor.structureTarget.setParam("brightness_texture", textureIndex);
                        } catch(IOException ioException) {
                            ;
                        }
                    } else if(textureChanged) {
                        editor.structureTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams structureParam = (AdjustParams)adjustments.get("edit_adjust_structure");
                    editor.structureTarget.setParam("intensity", structureParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.structureTarget);
                    } else {
                        model.addTarget(editor.structureTarget);
                    }
                    chainTail = editor.structureTarget;
                }

                // Apply sharpening
                if(adjustments.containsKey("edit_adjust_sharpen")) {
                    if(editor.sharpenTarget == null) {
                        editor.sharpenTarget = new Target("sharpen_filter", targetWidth, targetHeight);
                    } else if(textureChanged) {
                        editor.sharpenTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams sharpenParam = (AdjustParams)adjustments.get("edit_adjust_sharpen");
                    editor.sharpenTarget.setParam("intensity", sharpenParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.sharpenTarget);
                    } else {
                        model.addTarget(editor.sharpenTarget);
                    }
                    chainTail = editor.sharpenTarget;
                }

                // Apply vignette
                if(adjustments.containsKey("edit_adjust_vignette")) {
                    if(editor.vignetteTarget == null) {
                        editor.vignetteTarget = new Target("vignette_filter", targetWidth, targetHeight);
                    } else if(textureChanged) {
                        editor.vignetteTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams vignetteParam = (AdjustParams)adjustments.get("edit_adjust_vignette");
                    editor.vignetteTarget.setParam("intensity", vignetteParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.vignetteTarget);
                    } else {
                        model.addTarget(editor.vignetteTarget);
                    }
                    chainTail = editor.vignetteTarget;
                }

                // Apply grain
                if(adjustments.containsKey("edit_adjust_grain")) {
                    if(editor.grainTarget == null) {
                        editor.grainTarget = new Target("grain_filter", targetWidth, targetHeight);
                    } else if(textureChanged) {
                        editor.grainTarget.changedFramebufferSize(targetWidth, targetHeight);
                    }

                    AdjustParams grainParam = (AdjustParams)adjustments.get("edit_adjust_grain");
                    editor.grainTarget.setParam("intensity", grainParam.getIntensity());

                    if(chainTail != null) {
                        chainTail.addTarget(editor.grainTarget);
                    } else {
                        model.addTarget(editor.grainTarget);
                    }
                    chainTail = editor.grainTarget;
                }

                // Check if global filter should be applied
                LutResource globalFilter = editor.project.getGlobalFilter();
                // The global LUT counts only with a path and a positive intensity.
                boolean applyGlobalFilter = globalFilter != null
                    && globalFilter.isHasLut()
                    && globalFilter.getLutPath() != null
                    && globalFilter.getIntensity() > 0.0F;

                // Connect filter chain with global filter if needed
                if(chainTail != null) {
                    // model was read from photoModel at the start, so this check differs only if that
                    // field has since changed.
                    if(applyGlobalFilter && editor.filterTarget != null && model.equals(editor.photoModel)) {
                        // Chain: last adjustment -> filter target -> output target
                        chainTail.addTarget(editor.filterTarget);
                        editor.filterTarget.addTarget(editor.outputTarget);

                        // screenTarget is attached only while outputTarget has no next target,
                        // so repeated runs do not attach it twice.
                        if(editor.outputTarget.nativeGetNextTargetCount() <= 0) {
                            editor.outputTarget.addTarget(editor.screenTarget);
                        }
                    } else {
                        chainTail.addTarget(editor.outputTarget);
                    }

                    // framebufferTarget is detached elsewhere and linked at the chain end for
                    // readback.
                    editor.detachTarget(editor.framebufferTarget);
                    chainTail.addTarget(editor.framebufferTarget);
                } else {
                    // No adjustments were applied
                    if(applyGlobalFilter && editor.filterTarget != null && model.equals(editor.photoModel)) {
                        model.addTarget(editor.filterTarget);
                        editor.filterTarget.addTarget(editor.outputTarget);

                        if(editor.outputTarget.nativeGetNextTargetCount() <= 0) {
                            editor.outputTarget.addTarget(editor.screenTarget);
                        }
                    } else {
                        model.addTarget(editor.outputTarget);
                    }

                    // With no adjustments the model itself feeds framebufferTarget.
                    editor.detachTarget(editor.framebufferTarget);
                    model.addTarget(editor.framebufferTarget);
                }

                // Add additional outputs
                if(model.equals(editor.photoModel)) {
                    // The photo also feeds adjustTarget and the canvas copy.
                    model.addTarget(editor.adjustTarget);

                    if(editor.framebufferTarget2 != null) {
                        model.addTarget(editor.framebufferTarget2);
                    }
                }

                editor.glEngine.requestRenderOnCurrentThread();
            }
        }
    }

    /**
     * Reapplies workingProject, then on the UI thread re-enables sticker switching and selects the
     * sticker that owns photoModel, or none.
     */
    public static final class ResetStickerTask implements Runnable {

            final StickerEditor editor;

            public ResetStickerTask(StickerEditor editor) {
                this.editor = editor;
            }

            @Override
            public final void run() {
                // workingProject must be set; it is applied on the calling thread before the UI
                // update.
                this.editor.applyProject(this.editor.workingProject, true, true, null, false);
                this.editor.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ResetStickerTask.this.editor.maskController.setCanChangeSticker(true);
                        if(ResetStickerTask.this.editor.photoModel != null) {
                            BaseSticker sticker = ResetStickerTask.this.editor.findElementByModel(ResetStickerTask.this.editor.photoModel);
                            ResetStickerTask.this.editor.maskController.setCurrentSticker(sticker);
                        } else {
                            ResetStickerTask.this.editor.maskController.setCurrentSticker(null);
                        }

                        ResetStickerTask.this.editor.maskController.invalidate();
                        ResetStickerTask.this.editor.workingProject = null;
                    }
                });
            }
        }
}
