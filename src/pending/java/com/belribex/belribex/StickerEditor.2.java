package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.BaseLayer;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.MaskControllerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StickerEditor {
    public MaskControllerView maskController;
    // GL
    public GLEngine glEngine;
    public Activity activity;
    public ProjectTemplate project;
    public ProjectTemplate workingProject;
    Target foregroundTarget;
    Target framebufferTarget;
    Target blendTarget;
    Target adjustTarget;
    Model backgroundModel;
    Model photoModel;
    // 由範本還原（沒有照片圖層）時為 true
    boolean restoredFromTemplate;
    BlankSticker blankSticker;
    // Undo/redo history
    List<ProjectTemplate> historyStack = new ArrayList<>();
    /**
     * Can fall outside historyStack. Both loaders clamp it to the last entry.
     */
    int currentIndex = 0;
    List<String> layerKeys = new ArrayList<>();
    public boolean hasChanges = false;
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    // Callbacks
    EditCallback listener;
    public String snapshotKey = null;
    Point canvasSize = new Point();
    int canvasWidth = 0;
    int canvasHeight = 0;
    int targetWidth = 0;
    int targetHeight = 0;
    /**
     * Stay 1 when loading without a bitmap and after restoreState.
     */
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    int[] currentBounds = new int[4];
    int[] edgePadding = new int[4];

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * 載入照片並設定背景
     */
    final void loadPhoto(Bitmap bitmap, BackgroundResource background) {
        ProjectTemplate projectTemplate = null;
        boolean retain = false;
        // When history exists, the current entry is copied and applied again instead of a new
        // project being built. In that case bitmap and background only size framebufferTarget. An
        // out-of-range currentIndex falls back to the last entry.
        if (project != null && historyStack != null && !historyStack.isEmpty()) {
            retain = true;
            int currentIndex = this.currentIndex >= 0 && this.currentIndex < historyStack.size() ? this.currentIndex : historyStack.size() - 1;
            projectTemplate = historyStack.get(currentIndex);
            projectTemplate = new ProjectTemplate(projectTemplate, ProjectBuilder.getAppVersion(activity));
        }
        // project is replaced with an empty base before either path applies a template.
        project = createBaseProject();
        if (listener != null) {
            listener.commitEdit();
        }
        foregroundTarget = new Target("foreground_target", canvasWidth, canvasHeight);
        initClearColor();
        // A null bitmap yields 1x1 sizes, and framebufferTarget takes them too.
        int bitmapWidth = (bitmap != null) ? bitmap.getWidth() : 1;
        int bitmapHeight = (bitmap != null) ? bitmap.getHeight() : 1;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        framebufferTarget = new Target("framebuffer_target", bitmapWidth, bitmapHeight);
        blendTarget = new Target("blend_target", targetWidth, targetHeight);
        blendTarget.addTarget(foregroundTarget);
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
        ProjectTemplate template = createBaseProject();
        BackgroundResource bgResource = new BackgroundResource("", null);
        String bgPath;
        if (background != null) {
            bgResource.setId(background.getId());
            bgResource.setCategoryIdList(background.getCategoryIdList());
            bgResource.setAlreadyUseProportion(background.isAlreadyUseProportion());
            if (bitmap != null) {
                bgPath = saveBitmapToFile(bitmap, true, true, false);
            } else {
                // This branch is reached only with a null bitmap, so it always makes a 1x1 bitmap
                // filled with the background colour.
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
            Bitmap blank = createBlankBitmap(bitmapWidth, bitmapHeight);
            // The saved blank bitmap's size, not the photo's, becomes canvasSize and the
            // background proportion.
            bitmapWidth = blank.getWidth();
            bitmapHeight = blank.getHeight();
            bgPath = saveBitmapToFile(blank, true, true, false);
            bgResource.setColor(-1);
            bgResource.setUseBgColor(false);
            bgResource.setUseDefaultBgColor(true);
        }
        canvasSize.set(bitmapWidth, bitmapHeight);
        bgResource.setProportionX(bitmapWidth);
        bgResource.setProportionY(bitmapHeight);
        bgResource.setPath(bgPath);
        template.setBackground(bgResource);
        // layerKeys is a field, so keys accumulate across calls. "bg" always precedes "photo".
        layerKeys.add("bg");
        // A photo layer is added only when no background was given, and the edit mode below
        // follows the same test.
        if (background == null) {
            PhotoLayer photoLayer = new PhotoLayer();
            photoLayer.setPath(saveBitmapToFile(bitmap, true, true, false));
            int textureWidth = (bitmap != null) ? bitmap.getWidth() : 1;
            int textureHeight = (bitmap != null) ? bitmap.getHeight() : 1;
            // The blank background size is the fit size, and the photo's own size becomes the
            // layer size.
            layoutPhoto(photoLayer, canvasWidth, canvasHeight, bitmapWidth, bitmapHeight, textureWidth, textureHeight, project);
            template.setPhoto(photoLayer);
            layerKeys.add("photo");
        }
        template.setLayerKeyList(layerKeys);
        pushHistory(template, -1);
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
        ProjectTemplate projectTemplate = null;
        boolean retain = false;
        // Set first, so later background edits without a photo layer use canvasSize.
        restoredFromTemplate = true;
        foregroundTarget = new Target("foreground_target", canvasWidth, canvasHeight);
        initClearColor();
        this.bitmapWidth = 1;
        this.bitmapHeight = 1;
        framebufferTarget = new Target("framebuffer_target", 1, 1);
        blendTarget = new Target("blend_target", targetWidth, targetHeight);
        blendTarget.addTarget(foregroundTarget);
        // template must have a background. Its proportion becomes canvasSize.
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
        loadTemplate(template, key);
        pushHistory(template, -1);
        applyProject(template, true, true, null, false);
        if (listener != null) {
            listener.commitEdit();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The readback is queued after the snapshot event under the same temporary key.
                // That cache entry is dropped once the framebuffer has been read.
                snapshotKey = "snapshot_key_temp";
                glEngine.queueEvent(new SnapshotEvent(StickerEditor.this, false, "snapshot_key_temp"), true);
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
        // Both views are hidden first, so at most one ends up visible. Erasing takes precedence
        // over border editing and also hides the mask border and icons.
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

    public EraserView eraserView;
    public EraserView stickerEraserView;

    public final void applyPhotoBitmap(final Bitmap photoBitmap) {
        if (listener != null) {
            listener.commitEdit();
        }
        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                // adjustTarget is created once and after that only resized to each new photo.
                if (adjustTarget == null) {
                    adjustTarget = new Target("framebuffer_target", photoBitmap.getWidth(), photoBitmap.getHeight());
                } else {
                    adjustTarget.changedFramebufferSize(photoBitmap.getWidth(), photoBitmap.getHeight());
                }
                ProjectTemplate updatedTemplate = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                PhotoLayer photoLayer = new PhotoLayer();
                photoLayer.setPath(saveBitmapToFile(photoBitmap, true, true, false));
                updatedTemplate.setPhoto(photoLayer);
                // "photo" goes right after the first key, which is "bg" when loadPhoto built the
                // list, and it is never added twice.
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
                    backgroundResource.setColor(-1);
                    backgroundResource.setPath(saveBitmapToFile(createBlankBitmap(photoBitmap.getWidth(), photoBitmap.getHeight()), true, true, false));
                    updatedTemplate.setBackground(backgroundResource);
                }
                int textureWidth = photoBitmap.getWidth();
                int textureHeight = photoBitmap.getHeight();
                // With an existing background, the photo is fitted to the background texture.
                // Otherwise it is fitted to its own size, which the new blank background matches.
                if (hasBackground && backgroundModel != null) {
                    textureWidth = backgroundModel.getTextureWidth();
                    textureHeight = backgroundModel.getTextureHeight();
                }
                // layoutPhoto reads the background from project, not from updatedTemplate, to
                // decide on the 90% inset.
                layoutPhoto(photoLayer, canvasWidth, canvasHeight, textureWidth, textureHeight, photoBitmap.getWidth(), photoBitmap.getHeight(), project);
                pushHistory(updatedTemplate, -1);
                applyProject(updatedTemplate, true, true, "photo", false);
                maskController.setCurrentSticker(findElementByModel(photoModel));
            }
        }, true);
    }

    /**
     * 取得照片 size
     */
    public final Point getPhotoSize() {
        // Returns null when there is no photo layer or no photo model. project must be set.
        if (project.getPhoto() == null || photoModel == null) {
            return null;
        }
        return new Point(photoModel.getTextureWidth(), photoModel.getTextureHeight());
    }

    public final BackgroundResource snapshotBackground() {
        // workingProject holds a copy of project taken before background editing. resetBounds
        // clears it.
        workingProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        hasChanges = true;
        if (photoModel != null) {
            BaseSticker sticker = findElementByModel(photoModel);
            if (sticker != null) {
                maskController.setCurrentSticker(sticker);
                maskController.postInvalidate();
            }
        }
        snapshotKey = "snapshot_key_level_2";
        glEngine.queueEvent(new SnapshotEvent(this, true, "snapshot_key_level_2"), true);
        // Returns null when the project has no background.
        return project.getBackground() != null ? new BackgroundResource(project.getBackground()) : null;
    }

    public final void resetBounds(boolean flag) {
        // Restores the viewport bounds from edgePadding. Both arrays hold four values.
        System.arraycopy(edgePadding, 0, currentBounds, 0, edgePadding.length);
        if (listener != null) {
            listener.setViewport(currentBounds);
        }
        // true pushes a new ProjectTemplate built from project, with -1. false pushes project
        // itself, with 0.
        if (flag) {
            pushHistory(new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity)), -1);
        } else {
            pushHistory(project, 0);
        }
        workingProject = null;
    }

    public final void applyBackground(final BackgroundResource background) {
        final ProjectTemplate updatedTemplate = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        BackgroundResource backgroundResource = updatedTemplate.getBackground();
        // Nothing happens, not even commitEdit, unless the current background has a path and is
        // not a solid colour.
        if (backgroundResource != null && !TextUtils.isEmpty(backgroundResource.getPath()) && !backgroundResource.isUseBgColor()) {
            if (listener != null) {
                listener.commitEdit();
            }
            // Unless the incoming background already carries its own proportion, it takes
            // canvasSize for a restored template, or else the photo texture size. This writes into
            // the caller's object.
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
                // The default blank background is redrawn at the requested proportion when the
                // current texture is smaller than that proportion in either axis, or when the
                // integer texture-to-proportion ratio is zero or less. Colour and image
                // backgrounds keep their texture.
                if (backgroundResource.isUseDefaultBgColor() && (background.getProportionX() > backgroundModel.getTextureWidth()
                        || background.getProportionY() > backgroundModel.getTextureHeight()
                        || backgroundModel.getTextureWidth() / background.getProportionX() <= 0
                        || backgroundModel.getTextureHeight() / background.getProportionY() <= 0)) {
                    Bitmap blankBitmap = createBlankBitmap(background.getProportionX(), background.getProportionY());
                    textureWidth = blankBitmap.getWidth();
                    textureHeight = blankBitmap.getHeight();
                    backgroundResource.setPath(saveBitmapToFile(blankBitmap, true, true, true));
                }
                // Crops the texture to the proportion's aspect by comparing cross products,
                // keeping either the full width or the full height. Example: proportion 4:3 on a
                // 1000x1000 texture gives 1000x750, and 3:4 gives 750x1000.
                if (background.getProportionY() * textureWidth < background.getProportionX() * textureHeight) {
                    textureHeight = (int) (((float) background.getProportionY() / (float) background.getProportionX()) * (float) textureWidth);
                } else {
                    textureWidth = (int) (((float) background.getProportionX() / (float) background.getProportionY()) * (float) textureHeight);
                }
                // This runs before the resource's proportions are overwritten below.
                // fitPhotoToCanvas therefore still compares against the old proportion, and it
                // lays the photo out again only if the proportion changed or the photo sits
                // centred.
                fitPhotoToCanvas(updatedTemplate, background.getProportionX(), background.getProportionY(), textureWidth, textureHeight);
            }
            backgroundResource.setAlreadyUseProportion(background.isAlreadyUseProportion());
            backgroundResource.setProportionX(background.getProportionX());
            backgroundResource.setProportionY(background.getProportionY());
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
     * 以照片尺寸重設為預設的空白背景
     */
    public final void fitBackgroundToPhoto() {
        ProjectTemplate updatedTemplate = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        BackgroundResource background = updatedTemplate.getBackground();
        PhotoLayer photoLayer = updatedTemplate.getPhoto();
        if ((photoLayer != null || restoredFromTemplate) && background != null) {
            // Without a photo layer only a restored template gets here, so canvasSize supplies the
            // size.
            int width = photoLayer == null ? canvasSize.x : (int) photoLayer.getWidth();
            int height = photoLayer == null ? canvasSize.y : (int) photoLayer.getHeight();
            Bitmap blankBitmap = createBlankBitmap(width, height);
            String path = saveBitmapToFile(blankBitmap, true, true, true);
            background.setPath(path);
            background.setUseBgColor(false);
            background.setUseDefaultBgColor(true);
            background.setColor(-1);
            background.setProportionX(width);
            background.setProportionY(height);
            // Passing -1 never matches the proportion just stored above, so the photo is always
            // laid out again when a background model exists.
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
        BackgroundResource background = template.getBackground();
        if (template.getPhoto() == null) {
            return;
        }
        PhotoLayer photoLayer = template.getPhoto();
        float fittedWidth;
        float fittedHeight;
        // This is the same letterbox fit as in layoutPhoto: the side with the tighter
        // canvas-to-texture ratio fills the canvas.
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
        // The photo counts as centred only within half a pixel of the fitted position, and never
        // on the default blank background. A missing background compares as 0x0.
        int oldProportionX = background == null ? 0 : background.getProportionX();
        int oldProportionY = background == null ? 0 : background.getProportionY();
        // Layout is redone only on a proportion change or when the photo is centred. A photo
        // placed off centre keeps its position while the proportion stays the same.
        if (oldProportionX != proportionX || oldProportionY != proportionY || centered) {
            if (background == null) {
                layoutPhoto(photoLayer, canvasWidth, canvasHeight, (int) photoLayer.getWidth(), (int) photoLayer.getHeight(), (int) photoLayer.getWidth(), (int) photoLayer.getHeight(), template);
            } else if (backgroundModel != null) {
                layoutPhoto(photoLayer, canvasWidth, canvasHeight, textureWidth, textureHeight, (int) photoLayer.getWidth(), (int) photoLayer.getHeight(), template);
            }
        }
    }

    final void refreshSticker() {
        // Returns quietly without a photo model. The lookup may also find no sticker, in which
        // case the current sticker is left unchanged.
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
        // Fits the texture aspect into the canvas, then fits bgWidth x bgHeight inside that box
        // and centres it. Only one of widthScale and heightScale moves from 1.0. Example: canvas
        // 1080x1920 with texture and bg 1000x1000 on a default background gives heightScale
        // 0.5625, a 1080x1080 box, scale 1.08 and translation (0, 420).
        float widthScale = 1.0f;
        float heightScale = 1.0f;
        float fittedWidth;
        float fittedHeight;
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
        // The two per-axis scales (fitted size over background size) count as equal when they
        // differ by less than 0.1. In that case a non-default background insets the layer to 90%
        // and any other fills the fitted box. Otherwise the layer keeps the background's aspect
        // inside the box.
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

}
