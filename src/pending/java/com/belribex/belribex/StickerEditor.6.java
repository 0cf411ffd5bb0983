package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.util.Pair;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.SvgResource;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.MaskControllerView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StickerEditor {
    private static final String KEY_SNAPSHOT_RESTORE = "snapshot_key_level_2";
    private static final String KEY_SNAPSHOT_EDIT = "snapshot_key_level_3";
    /**
     * Maximum number of project states kept for undo and redo.
     */
    private static final int MAX_HISTORY_STEPS = 15;

    public GLEngine glEngine;
    public Activity activity;
    public MaskControllerView maskController;
    public ProjectTemplate project;
    public EraserView eraserView;

    // Sticker matrix saved while its mask is being edited
    private Matrix matrix;

    public EraserView stickerEraserView;

    // Models & Targets
    Target outputTarget2;
    Target blendTarget2;
    Target layerTarget;
    Target borderMaskTarget;
    boolean eraserDirty;
    Model blendModel;
    Model photoModel2;
    Model photoModel3;
    Model baseModel;
    Model chainModel;
    Model activeModel = null;
    HashMap<String, Pair<Model, Target>> colorFilterModels = new HashMap<>();
    HashMap<Model, Target> modelTargets = new HashMap<>();

    // Snapshot keys & cache
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public String snapshotKey = null;
    String outputPath = null;

    Point canvasSize = new Point();
    int selectedIndex2 = -1;
    public boolean editingSticker2 = false;
    boolean hasStickerErase = false;
    boolean hasEraserEdit = false;
    public boolean pendingSticker = false;
    int[] edgePadding = new int[4];

    // History
    int currentIndex = 0;
    List<ProjectTemplate> historyStack = new ArrayList<>();

    // Key → Model mapping
    HashMap<String, Model> modelMap = new HashMap<>();

    // Editing state
    public boolean editingSticker = false;
    public boolean eraserMode = false;

    // Saved state for snapshot restore
    int savedBlendMode = 1;
    HashMap<Integer, Integer> indexMap = new HashMap<>();

    public boolean dataChanged = false;
    EditCallback listener;

    /**
     * Restore mode isolates photoModel2. Edit mode isolates the current sticker's model.
     * restoreAfterSnapshot undoes either state.
     */
    public final void applySnapshot(boolean isRestore) {
        if (isRestore) {
            snapshotKey = KEY_SNAPSHOT_RESTORE;
            // The snapshot event is queued before the sticker check below. A request that returns
            // early still has its snapshot key set and its event queued.
            glEngine.queueEvent(new SnapshotEvent(this, true, KEY_SNAPSHOT_RESTORE), true);
        } else {
            snapshotKey = KEY_SNAPSHOT_EDIT;
            glEngine.queueEvent(new SnapshotEvent(this, true, KEY_SNAPSHOT_EDIT), true);
        }

        if (isRestore) {
            if (photoModel2 != null) {
                maskController.setCurrentSticker(findElementByModel(photoModel2));
            }
            maskController.setShowBorderAndIcon(false);
            maskController.setCanChangeSticker(false);
            maskController.invalidate();

            activeModel = photoModel2;
            eraserMode = true;
        } else {
            final BaseSticker currentSticker = maskController.getCurrentSticker();
            if (currentSticker == null || modelMap.get(currentSticker.content) == null) return;

            activeModel = modelMap.get(currentSticker.content);
            editingSticker = true;
            // Keeps the sticker's real matrix before the preview matrix overwrites it.
            // restoreAfterSnapshot writes it back.
            matrix = new Matrix(currentSticker.matrix);

            Matrix previewMatrix = buildPreviewMatrix(currentSticker);
            currentSticker.matrix.set(previewMatrix);

            maskController.setLocked(true);
            maskController.setShowBorderAndIcon(false);
            maskController.invalidate();

            if (hasStickerErase) {
                hasEraserEdit = true;
                updateEraserVisibility(false, false);
            }

            glEngine.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (photoModel3 != null) {
                        glEngine.deleteModelAndChain(photoModel3);
                        photoModel3 = null;
                    }

                    // The model's blend mode is saved so that restoreAfterSnapshot can reinstate
                    // it. While editing, mode 1 is forced.
                    savedBlendMode = activeModel.getShaderBlendMode();
                    activeModel.setShaderBlendMode(1);
                    activeModel.nativeEnableGLBlend(true);
                    blendModel.disable(0);

                    // Hide every other layer, remembering its previous state
                    indexMap.clear();
                    for (BaseSticker sticker : maskController.getStickerMaskElements()) {
                        if (sticker == null || sticker == currentSticker) continue;
                        Model model = modelMap.get(sticker.content);
                        if (model != null) {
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
                    applyStickerMatrix(currentSticker, mat, true);
                    activeModel.setMatrix(mat);

                    // A dark grey background (36/255 per channel, opaque) is used while editing.
                    // restoreAfterSnapshot replaces it with the listener's colour or transparent
                    // black.
                    outputTarget2.nativeSetClearColor(
                            36.0f / 255.0f, 36.0f / 255.0f, 36.0f / 255.0f, 1.0f);
                    glEngine.requestRenderOnCurrentThread();
                }
            }, true);
        }
    }

    public final void restoreAfterSnapshot() {
        // While a pending sticker is being edited, the cached bitmaps are kept and the key
        // switches to the restore snapshot. Otherwise every cached bitmap is released.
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
        // photoModel2 counts as photo mode, not sticker mode.
        final boolean wasOnSticker = activeModel != null && activeModel != photoModel2;
        if (wasOnSticker) {
            BaseSticker currentSticker = maskController.getCurrentSticker();
            // Puts back the matrix saved by applySnapshot in place of the preview matrix.
            currentSticker.matrix.set(matrix);
            maskController.setShowBorderAndIcon(!editingSticker2);
        } else {
            maskController.setShowBorderAndIcon(true);
            maskController.setCanChangeSticker(true);
        }

        updateEraserVisibility(editingSticker2, false);

        eraserDirty = false;
        selectedIndex2 = -1;
        eraserView.clear();
        maskController.setLocked(false);

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (blendTarget2 != null) {
                    blendTarget2.setParam("use_matrix_for_blend", 0);
                    blendTarget2.setDrivingModel(null);
                }
                if (photoModel3 != null) {
                    glEngine.deleteModelAndChain(photoModel3);
                    photoModel3 = null;
                }
                if (blendModel != null) {
                    blendModel.disable(1);
                }
                if (wasOnSticker) {
                    // Restore the layers hidden while editing
                    for (BaseSticker sticker : maskController.getStickerMaskElements()) {
                        if (sticker == null) continue;
                        Model model = modelMap.get(sticker.content);
                        if (model == null) break;

                        // Models that were not recorded when the layers were hidden get
                        // disable(1).
                        Integer originalIndex = indexMap.get(model.hashCode());
                        if (originalIndex != null) {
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
                    applyStickerMatrix(sticker, mat, true);
                    for (StickerLayer stickerLayer : project.getStickerList()) {
                        if (stickerLayer.getElement() == null) continue;

                        String contentType = sticker.content;
                        // Writes the restored transform into every sticker layer whose element
                        // content matches the current sticker.
                        if (contentType.equals(stickerLayer.getElement().content)) {
                            writeTransform(stickerLayer, sticker);
                        }
                    }

                    if (activeModel != null) {
                        activeModel.setMatrix(mat);
                    }
                }

                activeModel = null;
                if (outputTarget2 != null) {
                    if (listener != null) {
                        // The listener's four floats are used as the RGBA clear colour, so the
                        // array must hold at least four values.
                        float[] bgColor = listener.getMatrix();
                        outputTarget2.nativeSetClearColor(
                                bgColor[0], bgColor[1], bgColor[2], bgColor[3]);
                    } else {
                        outputTarget2.nativeSetClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    }
                }
                glEngine.requestRenderOnCurrentThread();
            }
        }, true);
    }

    public final void applyEditElement() {
        if (eraserMode && photoModel2 != null) {
            maskController.setCurrentSticker(findElementByModel(photoModel2));
        }

        BaseSticker currentSticker = maskController.getCurrentSticker();
        if (currentSticker != null) {
            eraserView.setEditElement(currentSticker);
            updateEraserVisibility(false, true);
        }
    }

    public final void setElementVisible(final String key, final boolean visible) {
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
                // The visibility change is made on a copy of the project, which is then applied as
                // a whole. The key prefix decides which list is searched, and only the first
                // matching layer is changed.
                ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));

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
                // Passing the key only when showing keeps that layer selected after the rebuild.
                // Hiding passes null.
                applyProject(copy, true, true, visible ? key : null, false);
            }
        }, true);
    }

    public final void beginSnapshotEdit() {
        if (photoModel2 != null) {
            maskController.setCurrentSticker(findElementByModel(photoModel2));
        }
        maskController.setShowBorderAndIcon(false);
        maskController.setCanChangeSticker(false);
        maskController.invalidate();

        snapshotKey = KEY_SNAPSHOT_RESTORE;
        glEngine.queueEvent(new SnapshotEvent(this, true, KEY_SNAPSHOT_RESTORE), true);
        applySnapshot(true);
    }

    // Returns the saved file's path, or null when nothing was written.
    final String saveBitmapToFile(Bitmap bitmap, boolean isPng, boolean keepAlpha, boolean recycleAfter) {
        String filePath = null;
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
                    // setPremultiplied exists only from API 19. On older devices the bitmap is
                    // compressed as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        bitmap.setPremultiplied(keepAlpha);
                    }
                    // Quality 100 applies to JPEG only, because PNG compression is lossless and
                    // ignores it.
                    bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos);
                    // The bitmap is recycled only after compress has returned. It must not be used
                    // by the caller afterwards.
                    if (recycleAfter) {
                        bitmap.recycle();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    // An IOException yields null, although a partial file may remain on disk.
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
        // Undo and redo are ignored while a gesture on the mask controller is in progress.
        if (maskController.operationStarted) return;
        if (currentIndex <= 0) {
            return;
        }

        currentIndex--;
        // Applies a copy so that the project built from it cannot change the stored history entry.
        ProjectTemplate restored = historyStack.get(currentIndex);
        ProjectTemplate copy = new ProjectTemplate(restored, ProjectBuilder.getAppVersion(activity));
        maskController.setCurrentSticker(null);
        applyProject(copy, false, true, null, true);

        if (listener != null) {
            // Reports the last valid index and the new cursor. The first value is size - 1, not
            // the size.
            listener.setCanvasSize(historyStack.size() - 1, currentIndex);
        }
    }

    public final void redo() {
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
            listener.setCanvasSize(historyStack.size() - 1, currentIndex);
        }
    }

    public final void pushHistory(ProjectTemplate projectState, int stepIndex) {
        // Drop the redo branch before recording a new step
        if (currentIndex < historyStack.size() - 1) {
            historyStack = historyStack.subList(0, currentIndex + 1);
        }

        // A stepIndex inside the kept range overwrites that step in place. Any negative or
        // out-of-range index appends a new step instead.
        if (stepIndex >= 0 && stepIndex < historyStack.size()) {
            historyStack.set(stepIndex, projectState);
        } else {
            historyStack.add(projectState);
        }

        int size = historyStack.size();
        // Keeps only the newest MAX_HISTORY_STEPS entries. With 16 entries, indices 1..15 remain
        // and the oldest step is lost, so undo can no longer reach it.
        if (size > MAX_HISTORY_STEPS) {
            historyStack = historyStack.subList(size - MAX_HISTORY_STEPS, size);
        }

        // Whether the step was replaced or appended, the cursor moves to the newest entry. The
        // listener is then told the last index and the cursor on the UI thread.
        currentIndex = historyStack.size() - 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.setCanvasSize(historyStack.size() - 1, currentIndex);
                }
            }
        });
    }

    private void clearCacheFiles() {
        String currentPath = listener != null ? listener.getCurrentPath() : null;
        if (currentPath != null) {
            File dir = new File(currentPath);
            if (dir.exists()) {
                // Deletes only the files directly inside the directory. Subdirectories are not
                // removed recursively.
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            }
        }
    }

    final void detachTarget(Target target) {
        for (BaseSticker element : maskController.getStickerMaskElements()) {
            if (element == null) continue;
            Model model = modelMap.get(element.content);
            if (model != null) {
                // The target is unlinked from every sticker model before it is disconnected
                // itself.
                model.disconnectWrapTargetFor(target);
                model.deleteTarget(target);
            }
        }
        target.disconnect();
    }

    public final void selectElementByKey(String key) {
        // "photo" is resolved through photoModel2. Any other key is matched against sticker
        // content, and no match clears the selection.
        if (!key.equals("photo")) {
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
            BaseSticker photoSticker = findElementByModel(photoModel2);
            if (photoSticker != null) {
                maskController.setCurrentSticker(photoSticker);
                maskController.invalidate();
            }
        }
    }

    public final void deselectAndRefresh(String layerName) {
        maskController.setCanChangeSticker(true);
        maskController.setLocked(false);
        maskController.setCurrentSticker(null);
        maskController.invalidate();

        glEngine.queueEvent(new RemoveLayerTask(this, layerName), true);
    }

    final void notifyElementSelected(BaseSticker sticker) {
        // The sticker backing photoModel2 is reported as "photo", and all others by their content.
        String key = (sticker == findElementByModel(photoModel2)) ? "photo" : sticker.content;
        if (listener != null) {
            listener.removeLayer(key);
        }
    }

    public final void resetChainAndRender() {
        if (!editingSticker2 && !editingSticker) {
            maskController.setShowBorderAndIcon(true);
        }
        maskController.invalidate();

        glEngine.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (chainModel != null) {
                    chainModel.deleteChain();
                }

                outputTarget2.disconnect();
                // Reconnects the output only when the border mask has no next target, so the same
                // link is not added twice.
                if (borderMaskTarget.nativeGetNextTargetCount() <= 0) {
                    borderMaskTarget.addTarget(outputTarget2);
                }
                // Scissoring uses the four edgePadding values in their stored order.
                outputTarget2.enableScissor(edgePadding[0], edgePadding[1], edgePadding[2], edgePadding[3]);
                glEngine.requestRenderOnCurrentThread();
            }
        }, true);
    }

    public final void releaseBitmaps() {
        this.snapshotKey = null;
        this.outputPath = null;
        for (Bitmap bitmap : this.bitmapCache.values()) {
            // Null entries and bitmaps that are already recycled are skipped. The map is then
            // emptied, so stale references are not reused.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        this.bitmapCache.clear();
    }
}
