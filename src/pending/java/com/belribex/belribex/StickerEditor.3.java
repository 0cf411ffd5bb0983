package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.model.BaseLayer;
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
import java.util.Iterator;
import java.util.List;

public final class StickerEditor {
    public GLEngine glEngine;
    EditCallback listener;
    public Activity activity;
    public MaskControllerView maskController;
    Model activeModel = null;
    public String snapshotKey = null;
    public boolean callbackEnabled;
    public EraserView eraserView;
    public EraserView stickerEraserView;
    public ProjectTemplate project;
    Point canvasSize = new Point();
    public boolean pendingSticker = false;
    List<String> layerKeys = new ArrayList<>();
    public ProjectTemplate workingProject;
    /**
     * Turns on anti-aliasing (flag 1) and bitmap filtering (flag 2) on every canvas it is set on.
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    /**
     * Keyed by layer key, which is also the content of the matching element.
     */
    HashMap<String, Model> modelMap = new HashMap<>();
    public boolean editingSticker = false;
    public boolean eraserMode = false;
    Bitmap backgroundBitmap;
    Model photoModel2;
    BlankSticker blendElement;
    BlankSticker borderElement;
    boolean borderEnabled;
    Target backgroundTarget2;
    Target backgroundLutTarget;
    Target filterTarget;
    Target borderMaskTarget;
    Model blendModel;
    Model maskModel;
    Target auxTarget;
    Target backgroundTarget;
    String currentId;
    /**
     * Written both on the calling thread and inside queued GL events.
     */
    Bitmap pendingBitmap;
    Paint clearPaint;

    // Fits the image into the view, then places the layer box inside the fitted area:
    // mode 0 covers it, 1 stretches to it, 2-4 fit inside it (centered, start, end).
    static void layoutElementBox(BaseLayer layer, int mode, int viewWidth, int viewHeight, int imageWidth, int imageHeight, int boxWidth, int boxHeight) {
        // Modes above 4 leave the layer untouched. Zero sizes give infinite or NaN floats rather
        // than an exception.
        if (mode <= 4) {
            float fitWidth;
            float fitHeight;
            float heightRatio;
            float widthRatio;
            // Compares the aspect ratios by cross-multiplying. When the image is relatively wider
            // than the view, it fills the view width and heightRatio is fitHeight / viewHeight.
            // Example: a 1000x2000 view and a 1000x1000 image give heightRatio 0.5 and a 1000x1000
            // fitted area.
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
            if (mode == 0) {
                float widthScale = 1.0f;
                float heightScale = 1.0f;
                // Cover: the relatively shorter side of the box is matched to the fitted area and
                // the other side overflows it. Example: a 1000x1000 fitted area and a 200x100 box
                // give widthScale 2, a 2000x1000 layout, translationX -500 and scale 10 on both
                // axes.
                if (boxWidth * fitHeight > boxHeight * fitWidth) {
                    widthScale = 1.0f * (fitHeight * boxWidth / boxHeight / fitWidth);
                } else {
                    heightScale = 1.0f * (fitWidth * boxHeight / boxWidth / fitHeight);
                }
                // viewHeight * heightRatio equals fitHeight, so this is heightScale * fitHeight.
                // The same holds for the width.
                float layoutHeight = heightScale * viewHeight * heightRatio;
                float layoutWidth = widthScale * viewWidth * widthRatio;
                translationY = (viewHeight - layoutHeight) / 2.0f;
                translationX = (viewWidth - layoutWidth) / 2.0f;
                scaleX = layoutWidth / boxWidth;
                scaleY = layoutHeight / boxHeight;
            } else if (mode == 1) {
                translationX = (viewWidth - fitWidth) / 2.0f;
                translationY = (viewHeight - fitHeight) / 2.0f;
                scaleX = fitWidth / boxWidth;
                scaleY = fitHeight / boxHeight;
            } else {
                float widthScale = 1.0f;
                float heightScale = 1.0f;
                // Contain, the reverse of cover: the box lies wholly inside the fitted area and
                // the leftover side is shrunk.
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
                    // Start alignment uses the top-left corner of the fitted area, not of the
                    // view.
                    translationX = 0.0f + (viewWidth - fitWidth) / 2.0f;
                    translationY = 0.0f + (viewHeight - fitHeight) / 2.0f;
                } else {
                    // End alignment puts the layout's bottom-right corner on the fitted area's
                    // bottom-right corner.
                    translationX = fitWidth - layoutWidth + (viewWidth - fitWidth) / 2.0f;
                    translationY = fitHeight - layoutHeight + (viewHeight - fitHeight) / 2.0f;
                }
                scaleX = layoutWidth / boxWidth;
                scaleY = layoutHeight / boxHeight;
            }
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
            // This is the base image's on-screen size. Its rotation is not used here and is copied
            // to the layer at the end.
            float baseWidth = baseImage.getScaleX() * baseImage.getWidth();
            float baseHeight = baseImage.getScaleY() * baseImage.getHeight();
            float translationY;
            float translationX;
            float scaleY;
            float scaleX;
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
                translationX = baseImage.getTranslationX();
                translationY = baseImage.getTranslationY();
                scaleX = baseWidth / width;
                scaleY = baseHeight / height;
            } else {
                float heightScale;
                float widthScale;
                // Example: a base shown at 200x100 and a 50x50 box in mode 2 give widthScale 0.5,
                // a 100x100 layout shifted 50 to the right, and scale 2.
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
        String str2 = "snapshot_key_level_2";
        // The photo element is selected before the border is hidden, so the controller stays on it
        // during the edit.
        if (this.photoModel2 != null) {
            this.maskController.setCurrentSticker(findElementByModel(this.photoModel2));
        }
        this.maskController.setShowBorderAndIcon(false);
        this.maskController.setCanChangeSticker(false);
        this.maskController.invalidate();
        this.snapshotKey = str2;
        this.glEngine.queueEvent(new SnapshotEvent(this, true, str2), true);
        this.workingProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
        // Returns null when there is no project or no global filter.
        if (!(this.project == null || this.project.getGlobalFilter() == null)) {
            return new LutResource(this.project.getGlobalFilter());
        }
        return null;
    }

    public final void clearGlobalFilter() {
        ProjectTemplate newProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
        LutResource glbFilter = newProject.getGlobalFilter();
        // Without a global filter nothing is changed or applied.
        if (glbFilter != null) {
            glbFilter.setCategoryIdList(null);
            glbFilter.setId("none");
            glbFilter.setLutPath(null);
            glbFilter.setBlendPath(null);
            glbFilter.setHasLut(false);
            glbFilter.setHasBlend(false);
            // The global_blend key is dropped together with the filter's blend path.
            newProject.getLayerKeyList().remove("global_blend");
            applyProject(newProject, false, true, null, false);
        }
    }

    public final void setStrokeWidth(int strokeWidth) {
        // In eraser or sticker-editing mode the width goes to eraserView. Otherwise it goes to
        // stickerEraserView.
        if (this.eraserMode || this.editingSticker) {
            this.eraserView.setStrokeWidth(strokeWidth);
        } else {
            this.stickerEraserView.setStrokeWidth(strokeWidth);
        }
    }

    public final void beginEdit(boolean keepCurrentSticker) {
        this.snapshotKey = "snapshot_key_level_2";
        this.glEngine.queueEvent(new SnapshotEvent(this, true, this.snapshotKey), true);
        this.maskController.setCanChangeSticker(false);
        this.callbackEnabled = true;
        // The current selection is cleared unless the caller asks to keep it.
        if (!keepCurrentSticker) {
            this.maskController.setCurrentSticker(null);
            this.maskController.invalidate();
        }
        this.workingProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
    }

    public final void addElementSticker(String id, List<String> categoryIds, BaseSticker baseStickerInst) {
        // Only text and style-text elements are handled. Any other element is ignored.
        if (baseStickerInst instanceof TextSticker) {
        } else if (baseStickerInst instanceof StyleTextElement) {
        } else {
            return;
        }
        Bitmap result = Bitmap.createBitmap(baseStickerInst.getWidth(), baseStickerInst.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas target = new Canvas(result);
        target.setDrawFilter(this.drawFilter);
        this.pendingBitmap = result;
        baseStickerInst.draw(target, false);
        // The queued commit reads currentId when it runs on the GL thread, not now. A later call
        // that changes currentId before then changes the id stored on this layer.
        this.currentId = id;
        // Resource type "4" marks style text. Plain text gets no type.
        StickerLayer layer = new StickerLayer("", baseStickerInst instanceof StyleTextElement ? "4" : null, categoryIds);
        layer.setBlendMode(1);
        layer.setElement(baseStickerInst);
        commitSticker(layer, result, null);
    }

    public final void refreshElementModel(final BaseSticker baseSticker) {
        if (baseSticker instanceof TextSticker) {
        } else if (baseSticker instanceof StyleTextElement) {
        } else {
            return;
        }
        // Only elements that already have a model, keyed by their content, are redrawn.
        final Model model = this.modelMap.get(baseSticker.content);
        if (model != null) {
            if (this.listener != null) {
                this.listener.commitEdit();
            }
            this.glEngine.queueEvent(new Runnable() {
                public final void run() {
                    Bitmap result = Bitmap.createBitmap(baseSticker.getWidth(), baseSticker.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas target = new Canvas(result);
                    target.setDrawFilter(StickerEditor.this.drawFilter);
                    baseSticker.draw(target, false);
                    model.setTexture(result);
                    StickerEditor.this.pendingBitmap = result;
                    // The matrix is read, updated in place by applyStickerMatrix, then written
                    // back to the model.
                    float[] mat = model.getMatrix();
                    StickerEditor.this.applyStickerMatrix(baseSticker, mat, true);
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
                // The bitmap is reused across calls, so it keeps the size of the sticker it was
                // first made for. Pass recreate when the sticker's width or height may have
                // changed, or the redraw is clipped to the old size.
                if (StickerEditor.this.pendingBitmap == null || recreate) {
                    StickerEditor.this.pendingBitmap = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
                }
                Canvas target = new Canvas(StickerEditor.this.pendingBitmap);
                if (StickerEditor.this.clearPaint == null) {
                    StickerEditor.this.clearPaint = new Paint();
                    StickerEditor.this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                target.setDrawFilter(StickerEditor.this.drawFilter);
                // Clears the reused bitmap to transparent before drawing, so pixels from the
                // previous render do not show through the new one.
                target.drawPaint(StickerEditor.this.clearPaint);
                current.draw(target, false);
                // The texture and matrix are updated only when a model exists. A render is
                // requested either way.
                Model model = StickerEditor.this.modelMap.get(current.content);
                if (model != null) {
                    model.setTexture(StickerEditor.this.pendingBitmap);
                    float[] mat = model.getMatrix();
                    StickerEditor.this.applyStickerMatrix(current, mat, true);
                    model.setMatrix(mat);
                }
                StickerEditor.this.glEngine.requestRenderOnCurrentThread();
            }
        }, true);
    }

    public final StickerLayer duplicateCurrentSticker() {
        BaseSticker current = this.maskController.getCurrentSticker();
        if (this.modelMap.get(current.content) != null) {
            // pendingSticker is set before the search and stays set even when no layer matches and
            // null is returned.
            this.pendingSticker = true;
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
            // The snapshot and working project are set up only after a matching layer is found.
            StickerLayer result = new StickerLayer(sl);
            this.workingProject = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
            this.snapshotKey = "snapshot_key_level_2";
            this.glEngine.queueEvent(new SnapshotEvent(this, true, this.snapshotKey), true);
            this.maskController.setCanChangeSticker(false);
            return result;
        }
        return null;
    }

    public final void commitSticker(final StickerLayer commitLayer, final Bitmap bitmap, final Runnable completionHandler) {
        // commitEdit runs on the calling thread before the work is queued. Everything inside run()
        // happens later on the GL thread.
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
                        textResLayer.setFontUrl(((TextSticker) baseSticker).tag2);
                        textResLayer.setFontMd5(((TextSticker) baseSticker).alternateText);
                        textResLayer.setFontPath(((TextSticker) baseSticker).fallbackText);
                        textResLayer.setBlendMode(commitLayer.getBlendMode());
                        textResLayer.setVisible(true);
                        textResLayer.setPath(stickerEditor.saveBitmapToFile(bitmap, true, true, false));
                        // This is the scale that fits the sticker inside the controller, the
                        // smaller of the two ratios, and it is halved below. Example: a 1080x1920
                        // controller and a 540x200 sticker give min(2.0, 9.6) = 2.0, so the
                        // sticker ends at scale 1.0 and spans half the controller width.
                        float f3 = ((float) stickerEditor.maskController.getWidth()) / baseSticker.getWidth();
                        float f4 = ((float) stickerEditor.maskController.getHeight()) / baseSticker.getHeight();
                        if (f3 > f4) {
                            f3 = f4;
                        }
                        // Centre first, then scale about the controller centre. The translation is
                        // worked out from the unscaled size, so it must come before the scale for
                        // the sticker to stay centred.
                        baseSticker.matrix.postTranslate((stickerEditor.maskController.getWidth() - baseSticker.getWidth()) / 2.0f, (stickerEditor.maskController.getHeight() - baseSticker.getHeight()) / 2.0f);
                        baseSticker.matrix.postScale(f3 / 2.0f, f3 / 2.0f, stickerEditor.maskController.getWidth() / 2, stickerEditor.maskController.getHeight() / 2);
                        // The layer takes the transform only after the matrix has been centred and
                        // scaled.
                        StickerEditor.writeTransform(textResLayer, baseSticker);
                        baseSticker.content = key;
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
                        styleLayer.setText(((StyleTextElement) baseSticker).text, ((StyleTextElement) baseSticker).textConfig.isHasChangedText());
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
                        // An element of any other type gets no key, so nothing is added to the
                        // project or applied below. The completion handler still runs.
                        key = null;
                    }
                    // Paint strokes are never made the current sticker. Every other element,
                    // including one with no key, is selected and has its mask config updated.
                    if (!"paint".equals(baseSticker.tag)) {
                        stickerEditor.updateButtonMaskConfig(baseSticker, false);
                        stickerEditor.maskController.setCurrentSticker(baseSticker);
                    }
                } else {
                    String path = stickerEditor.saveBitmapToFile(bitmap, true, true, false);
                    // When the bitmap cannot be saved, listeners are told and the method returns
                    // before the completion handler runs.
                    if (path == null) {
                        if (stickerEditor.listener != null) {
                            stickerEditor.listener.notifyChanged();
                        }
                        return;
                    }
                    // The key has the form "sticker<nanoTime>_<resourceType>".
                    key = "sticker" + System.nanoTime() + "_" + commitLayer.getResourceType();
                    StickerLayer stickerLayer = new StickerLayer(key, commitLayer.getResourceType(), commitLayer.getCategoryIdList());
                    stickerLayer.setId(commitLayer.getId());
                    stickerLayer.setTransparent(1.0f);
                    stickerLayer.setVisible(true);
                    stickerLayer.setBlendMode(commitLayer.getBlendMode());
                    stickerLayer.setPath(path);
                    BlankSticker blankSticker = new BlankSticker(stickerEditor.activity, bitmap.getWidth(), bitmap.getHeight());
                    // A blank sticker gets the default centred, half-size placement, and its
                    // transform written, only when it is not already positioned.
                    if (!blankSticker.positioned) {
                        float f5 = ((float) stickerEditor.maskController.getWidth()) / blankSticker.width;
                        float f6 = ((float) stickerEditor.maskController.getHeight()) / blankSticker.height;
                        if (f5 > f6) {
                            f5 = f6;
                        }
                        blankSticker.matrix.postTranslate((stickerEditor.maskController.getWidth() - blankSticker.width) / 2.0f, (stickerEditor.maskController.getHeight() - blankSticker.height) / 2.0f);
                        blankSticker.matrix.postScale(f5 / 2.0f, f5 / 2.0f, stickerEditor.maskController.getWidth() / 2, stickerEditor.maskController.getHeight() / 2);
                        StickerEditor.writeTransform(stickerLayer, blankSticker);
                    }
                    blankSticker.content = key;
                    stickerLayer.setElement(blankSticker);
                    newProject.getStickerList().add(stickerLayer);
                    stickerEditor.maskController.setCurrentSticker(blankSticker);
                }
                if (key != null) {
                    stickerEditor.layerKeys.add(key);
                    // The new project is given the editor's own layerKeys list, which grows by one
                    // key for each committed layer.
                    newProject.setLayerKeyList(stickerEditor.layerKeys);
                    // Paint layers are applied with no key. All other layers pass their new key.
                    if (!key.startsWith("paint")) {
                        stickerEditor.applyProject(newProject, true, true, key, false);
                    } else {
                        stickerEditor.applyProject(newProject, true, true, null, false);
                    }
                }
                if (completionHandler != null) {
                    completionHandler.run();
                }
            }
        }, true);
    }

    public final void setStickerBlendMode(BaseSticker element, int blendMode) {
        if (element != null) {
            Model model = this.modelMap.get(element.content);
            if (model != null && this.project != null) {
                ProjectTemplate template = new ProjectTemplate(this.project, ProjectBuilder.getAppVersion(this.activity));
                // Only the sticker list is searched, so layers kept in the custom text or style
                // text lists keep their blend mode.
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
                // Nothing is applied when the mode is unchanged. Otherwise the model's shader is
                // updated directly as well as the stored layer.
                if (layer != null && layer.getBlendMode() != blendMode) {
                    model.setShaderBlendMode(blendMode);
                    layer.setBlendMode(blendMode);
                    applyProject(template, false, true, null, false);
                }
            }
        }
    }
}
