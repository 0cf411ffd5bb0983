package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.SvgResource;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * StickerEditor - 贴纸编辑器核心引擎
 * <p>
 * 管理完整的图层渲染管线, 支持动态增删图层
 * 使用 GL Target 链式结构连接各图层
 */
public final class StickerEditor {

    static final String BORDER_MASK_KEY = "border_mask";
    public Activity activity;
    // 项目数据
    public ProjectTemplate project;
    public ProjectTemplate workingProject;
    EditCallback listener;
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    // View 引用
    public MaskControllerView maskController;
    public GLEngine glEngine;
    Model activeModel = null;
    BlankSticker borderElement;
    Bitmap backgroundBitmap;
    public String snapshotKey = null;
    Point canvasSize = new Point();
    public boolean editingSticker2 = false;
    public EraserView eraserView;
    boolean hasStickerErase = false;
    public EraserView stickerEraserView;

    // 画布尺寸
    int canvasWidth = 0, canvasHeight = 0;

    BlankSticker blendElement;
    Target framebufferTarget, backgroundTarget, backgroundTarget2, backgroundTarget3;
    Target backgroundLutTarget, auxTarget;
    Target adjustTarget, blurTarget;
    Target framebufferTarget2, outputTarget2;
    Bitmap pendingBitmap;
    boolean borderEnabled;
    Target borderMaskTarget, framebufferTarget3;
    String currentId;
    Model photoModel, photoModel2, maskModel;
    List<String> layerKeys = new ArrayList<>();
    // 存储layerKey到Model的映射
    HashMap<String, Model> modelMap = new HashMap<>();

    /**
     * Ends an edit of the selected sticker: the UI state resets on the calling thread, while layer
     * data, erase results and history are written on the GL thread; with no selection nothing
     * happens.
     */
    public final void commitEdit(boolean pushNew) {
        final BaseSticker element = maskController.getCurrentSticker();
        if (element == null) return;

        updateButtonMaskConfig(element, false);
        editingSticker2 = false;
        updateEraserVisibility(false, false);
        maskController.setLocked(false);

        // 耗时操作放到GL线程执行
        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (element instanceof TextSticker) {
                    // 更新Track的文字数据
                    for (TextResource textResource : project.getCustomTextList()) {
                        // Layers are matched by content; only the first match is updated, and
                        // pendingBitmap is consumed only when a match is found.
                        if (element.content.equals(textResource.getElement().content)) {
                            textResource.setText(((TextSticker) element).text);
                            applyTextProperties(((TextSticker) element).style, textResource);
                            if (!TextUtils.isEmpty(currentId)) textResource.setId(currentId);
                            textResource.setVisible(true);
                            textResource.setFontUrl(((TextSticker) element).tag2);
                            textResource.setFontMd5(((TextSticker) element).alternateText);
                            textResource.setFontPath(((TextSticker) element).fallbackText);
                            writeLayerElement(textResource, element);
                            if (pendingBitmap != null) {
                                textResource.setPath(saveBitmapToFile(pendingBitmap, true, true, false));
                                pendingBitmap = null;
                            }
                            break;
                        }
                    }
                    // currentId is cleared even when no text layer matched.
                    currentId = null;
                } else if (element instanceof StyleTextElement) {
                    // 更新StyleText的文字数据
                    for (StyleTextLayer styleTextLayer : project.getStyleTextList()) {
                        if (element.content.equals(styleTextLayer.getElement().content)) {
                            styleTextLayer.setText(((StyleTextElement) element).text,
                                    ((StyleTextElement) element).textInfo.isHasChangedText());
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
                            writeLayerElement(styleTextLayer, element);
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
                            // Four bytes per pixel for ARGB_8888, sized from the model texture
                            // because beginEdit resized framebufferTarget3 to that same texture; a
                            // 200x100 texture gives 80000 bytes.
                            byte[] bArr = new byte[(model.getTextureWidth() * model.getTextureHeight()) << 2];
                            framebufferTarget3.nativeReadPixels(bArr);
                            ByteBuffer allocate = ByteBuffer.allocate((model.getTextureWidth() * model.getTextureHeight()) << 2);
                            allocate.put(bArr);
                            // put() leaves the position at the end; rewinding is needed so
                            // copyPixelsFromBuffer finds the pixel bytes remaining.
                            allocate.position(0);
                            Bitmap dstBitmap = Bitmap.createBitmap(model.getTextureWidth(), model.getTextureHeight(), Bitmap.Config.ARGB_8888);
                            dstBitmap.copyPixelsFromBuffer(allocate);

                            // The erased framebuffer becomes the model's texture, and the chain is
                            // rebuilt so the sticker renders from it; overlay stickers get their
                            // extra target between the model and outputTarget2.
                            model.replaceFramebufferTexture(framebufferTarget3);
                            model.deleteChain();
                            if (isStickerOverlay(element)) {
                                Target buildTarget = getTargetForModel(model);
                                model.addTarget(buildTarget);
                                buildTarget.addTarget(outputTarget2);
                            } else {
                                model.addTarget(outputTarget2);
                            }

                            stickerLayer.setPath(saveBitmapToFile(dstBitmap, true, true, true));

                            hasStickerErase = false;
                            break;
                        }
                    }
                }

                final ProjectTemplate eventProject;
                // When pushNew is set, a new ProjectTemplate built from project goes into history
                // with -1; otherwise the live project is pushed with 0.
                if (pushNew) {
                    // 提交模式: 复制当前项目后提交
                    eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                    pushHistory(eventProject, -1);
                } else {
                    eventProject = project;
                    pushHistory(project, 0);
                }

                // The listener is called on the UI thread, because this code runs on the GL
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.saveLayerBitmap(eventProject, element.content, backgroundBitmap);
                    }
                });

                // Clearing workingProject makes a later revertEdit skip the restore, since it only
                // rebuilds when workingProject is set.
                workingProject = null;
            }
        }, false);
    }

    /**
     * 从 workingProject 恢复图层数据和 Model chain
     * 用于取消编辑, 恢复过程在 GL 线程执行
     */
    public final void revertEdit() {
        // The sticker eraser is cleared before the selection check, so it is cleared even with
        // nothing selected.
        if (hasStickerErase) {
            stickerEraserView.clear();
        }

        final BaseSticker element = maskController.getCurrentSticker();
        if (element == null) return;

        updateButtonMaskConfig(element, false);
        editingSticker2 = false;
        updateEraserVisibility(false, false);
        maskController.setLocked(false);
        // The restore needs the copy taken when editing began; without one, only the erase flag is
        // reset.
        if (workingProject != null) {
            glEngine.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (element instanceof TextSticker) {
                        // 清除文字图层的缓存路径
                        for (TextResource textResource : project.getCustomTextList()) {
                            // The cached rendering path is cleared, and the stored font file, if
                            // any, is loaded again onto the element's style.
                            if (textResource.getElement().content.equals(element.content)) {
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
                                model.deleteChain();
                                Target buildTarget = getTargetForModel(model);
                                model.addTarget(buildTarget);
                                buildTarget.addTarget(outputTarget2);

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

    /**
     * Starts erasing the selected sticker; it returns early when nothing is selected or the
     * sticker has no model in modelMap.
     */
    public final void beginEdit() {
        editingSticker2 = true;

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
                if (framebufferTarget3 != null) {
                    // Sizes the erase framebuffer to the selected model's texture, which is the
                    // size commitEdit later reads back from it.
                    framebufferTarget3.changedFramebufferSize(model.getTextureWidth(), model.getTextureHeight());
                    // Only with an erase already in progress is the blur output re-linked to the
                    // erase framebuffer and a frame rendered at once on this GL thread.
                    if (hasStickerErase && blurTarget != null) {
                        blurTarget.disconnectTarget(framebufferTarget3);
                        blurTarget.addTarget(framebufferTarget3);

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
        BaseSticker element = maskController.getCurrentSticker();
        if (element == null) return;

        // The change is made on a new ProjectTemplate built from project; only the first layer
        // whose key equals the element content is changed, and without a match nothing is applied.
        ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));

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
        // Queues a snapshot on the GL thread and keeps a new ProjectTemplate built from project in
        // workingProject, so the border edit can be reverted.
        snapshotKey = "snapshot_key_level_2";
        glEngine.queueEvent(new SnapshotEvent(this, true, "snapshot_key_level_2"), true);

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
            // Returns a new SvgResource built from the current border mask, or null when there is
            // no project or no mask.
            return borderMask != null ? new SvgResource(borderMask) : null;
        }
        return null;
    }

    /**
     * 编辑结束: 恢复选中状态, 按需提交到历史记录
     */
    public final void finishEdit(boolean commit) {
        // Sticker switching is re-enabled here after captureBorderMask turned it off.
        maskController.setCanChangeSticker(true);
        // 选中当前照片Layer (设置为 currentSticker 以激活编辑交互)
        if (photoModel2 != null) {
            BaseSticker photoElement = findElementByModel(photoModel2);
            maskController.setCurrentSticker(photoElement);
        } else
            maskController.setCurrentSticker(null);
        maskController.invalidate();
        if (commit) {
            ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
            pushHistory(eventProject, -1);
        } else {
            // Without commit, the live project is pushed with 0 instead of a new ProjectTemplate
            // with -1.
            pushHistory(project, 0);
        }
        workingProject = null;
    }

    /**
     * 添加边框蒙版 - 通过回调加载 SVG 图形并生成边框图层
     */
    public final void addBorderMask(SvgResource svgResource) {
        // The SVG path and a color of at least four entries are required; otherwise nothing is
        // added.
        if (svgResource.getSvgPath() == null || svgResource.getColor() == null || svgResource.getColor().length < 4)
            return;

        final Bitmap shapeBitmap = listener != null ? listener.loadBitmap(svgResource.getSvgPath()) : null;
        // Without a listener, or when loading fails, no border is created.
        if (shapeBitmap == null) return;

        ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
        SvgResource border = new SvgResource(svgResource.getCategoryIdList());
        BlankSticker stickerElement = new BlankSticker(activity, shapeBitmap.getWidth(), shapeBitmap.getHeight());

        // Fits the shape inside the controller by the smaller ratio, then takes three quarters of
        // it; a 540x540 shape in a 1080x1920 view gives scaleX 2, scaleY about 3.56, scale 2, and
        // a final factor of 1.5, so it is 810 px wide.
        float scaleX = 1f * maskController.getWidth() / stickerElement.width;
        float scaleY = 1f * maskController.getHeight() / stickerElement.height;
        float scale = scaleX > scaleY ? scaleY : scaleX;
        // Centering comes before scaling, and the scale pivots on the view center, so the shape
        // stays centered.
        stickerElement.matrix.postTranslate((maskController.getWidth() - stickerElement.width) / 2f, (maskController.getHeight() - stickerElement.height) / 2f);
        stickerElement.matrix.postScale(scale / 4f * 3f, scale / 4f * 3f, maskController.getWidth() / 2, maskController.getHeight() / 2);

        // The same key serves as the tag, the content and the layer key, and it appears in
        // layerKeys at most once.
        stickerElement.tag = BORDER_MASK_KEY;
        stickerElement.content = BORDER_MASK_KEY;
        if (!layerKeys.contains(BORDER_MASK_KEY)) layerKeys.add(BORDER_MASK_KEY);
        eventProject.setLayerKeyList(layerKeys);
        writeLayerElement(border, stickerElement);
        border.setId(svgResource.getId());
        border.setColor(svgResource.getColor());
        border.setSvgPath(svgResource.getSvgPath());
        border.setSavePath(saveBitmapToFile(shapeBitmap, true, true, false));
        border.setVisible(true);
        border.setElement(stickerElement);
        eventProject.setBorderMask(border);

        maskController.setCurrentSticker(stickerElement);
        updateButtonMaskConfig(stickerElement, true);
        applyProject(eventProject, false, true, null, false);
    }

    /**
     * 移除边框蒙版图层
     */
    public final void removeBorderMask() {
        if (borderElement == null) return;

        ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));

        // The border key leaves the shared layerKeys list before the project without a mask is
        // applied.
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
        // Color changes apply only while the border element, its mask model and mask target all
        // exist.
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
     * photoModel exist.
     */
    public final void captureCanvas(final BitmapCallback callback) {
        if (framebufferTarget2 == null || photoModel == null) return;

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.commitEdit();

                int canvasW = canvasWidth;
                int canvasH = canvasHeight;
                int drawW = maskController.getClipWidth();
                int drawH = maskController.getClipHeight();
                // Reads the whole canvas framebuffer at four bytes per pixel, then crops the clip
                // rectangle from its middle and flips it vertically; a 1080x1440 canvas with a
                // 1080x1080 clip is cropped at x 0, y 180.
                byte[] bArr = new byte[(canvasW * canvasH) << 2];
                framebufferTarget2.nativeReadPixels(bArr);
                ByteBuffer allocate = ByteBuffer.allocate((canvasW * canvasH) << 2);
                allocate.put(bArr);
                allocate.position(0);
                Bitmap dstBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
                dstBitmap.copyPixelsFromBuffer(allocate);
                Matrix matrix = new Matrix();
                matrix.preScale(1f, -1f, drawW / 2f, drawH / 2f);
                Bitmap dstBitmap2 = Bitmap.createBitmap(dstBitmap, (canvasW - drawW) / 2, (canvasH - drawH) / 2, drawW, drawH, matrix, true);
                if (listener != null)
                    listener.notifyChanged();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // The callback runs on the GL thread, not the UI thread.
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
        final boolean isPhotoSelected = (findElementByModel(photoModel2) == maskController.getCurrentSticker());

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                String path = saveBitmapToFile(bitmap, true, true, true);

                ProjectTemplate eventProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                PhotoLayer photoTrack = eventProject.getPhoto();


                int bgProportionX;
                int bgProportionY;
                BackgroundResource background = eventProject.getBackground();
                // With a custom background, the current photo texture size sets the proportions;
                // with the default color, a blank bitmap the size of the new photo is saved as the
                // background and its proportions are updated.
                if (!background.isUseDefaultBgColor()) {
                    bgProportionX = photoModel.getTextureWidth();
                    bgProportionY = photoModel.getTextureHeight();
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
                // History is pushed before the project is applied.
                pushHistory(eventProject, -1);
                applyProject(eventProject, true, true, null, false);

                // 根据原先选中状态恢复选中
                BaseSticker newPhotoElement = findElementByModel(photoModel2);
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
        glEngine.queueEvent(new SnapshotEvent(this, false, "snapshot_key_temp"), true);

        // 隐藏边框和图标
        maskController.setShowBorderAndIcon(false);
        maskController.invalidate();

        List<BaseSticker> stickerMaskElements = maskController.getStickerMaskElements();
        if (!stickerMaskElements.isEmpty()) {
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

                final Bitmap snapshot = readFramebuffer(true, 0, 0);
                // The temporary snapshot queued above is dropped from the cache once the
                // framebuffer has been read.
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

    /**
     * 截图完成回调
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
