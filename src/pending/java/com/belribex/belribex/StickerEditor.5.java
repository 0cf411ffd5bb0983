package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.Layout;
import android.util.Pair;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.model.BaseLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.GcdCalculator;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.DrawableTouchSticker;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;
import com.belribex.belribex.view.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Sticker, text and paint layer logic of the editor.
 *
 * <p>Keeps the project's layers in sync with the sticker elements shown on
 * the canvas and computes the matrices used to draw them.
 */
public final class StickerEditor {

    // ─── Context ────────────────────────────────────────────────────────

    public Activity activity;
    public GLEngine glEngine;

    // ─── Callback ───────────────────────────────────────────────────────

    EditCallback listener;

    // ─── Models ─────────────────────────────────────────────────────────

    Model paintModel;
    Model borderModel;
    Model photoModel;
    Model photoModel2;
    Model activeModel = null;
    HashMap<Model, Target> modelTargets = new HashMap<>();
    BlankSticker borderElement;

    // ─── Project Data ──────────────────────────────────────────────────

    public ProjectTemplate project;

    // ─── State Flags ────────────────────────────────────────────────────

    public boolean callbackEnabled;
    public boolean pendingSticker = false;

    // ─── Canvas Dimensions ──────────────────────────────────────────────

    int canvasWidth = 0;
    int canvasHeight = 0;
    int targetWidth = 0;
    int targetHeight = 0;

    // ─── UI Components ──────────────────────────────────────────────────

    public MaskControllerView maskController;
    public EraserView eraserView;
    public EraserView stickerEraserView;

    // ─── Framebuffer ────────────────────────────────────────────────────

    Target borderMaskTarget;
    Target framebufferTarget;

    // ─── Background Bitmap ──────────────────────────────────────────────

    Bitmap backgroundBitmap;

    // ─── Model Map (content -> Model) ───────────────────────────────────

    HashMap<String, Model> modelMap = new HashMap<>();

    // ═════════════════════════════════════════════════════════════════════
    // Layer Add Operations
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Adds a paint bitmap to the project at the given position.
     */
    public final void addStickerBitmap(final Bitmap bitmap, final Point initialPos, final List<String> categoryIds) {
        maskController.setShowBorderAndIcon(true);

        // A null position makes the whole call a no-op apart from showing the border and icon.
        if (initialPos != null) {
            boolean needRelayout = getPaintPair() != null;
            if (needRelayout) {
                // The topmost element is a paint layer: replace its bitmap
                BaseSticker last = maskController.getStickerMaskElements().get(
                        maskController.getStickerMaskElements().size() - 1);
                // The edit is made on a copy of the project, which is applied and pushed to
                // history on the GL thread. Only the on-screen element `last` is changed in place
                // right away.
                final ProjectTemplate snapshot = new ProjectTemplate(project, ProjectBuilder.getAppVersion(activity));
                for (final StickerLayer stickerLayer : snapshot.getStickerList()) {
                    // Layers are matched by element content. If no layer in the copy matches,
                    // nothing is queued and the method ends without effect.
                    if (!last.content.equals(stickerLayer.getElement().content)) {
                        continue;
                    }
                    Matrix matrix = last.matrix;
                    // Reusing the paint layer discards its earlier scale, rotation and flip. The
                    // new bitmap is placed unscaled at initialPos, with the element resized to the
                    // bitmap.
                    matrix.reset();
                    if (last.flipX) {
                        last.flipX = false;
                    }
                    last.setLayer(bitmap.getWidth());
                    last.setFrame(bitmap.getHeight());
                    matrix.postTranslate(initialPos.x, initialPos.y);
                    writeTransform(stickerLayer, last);
                    stickerLayer.setPath(saveBitmapToFile(bitmap, true, true, false));
                    stickerLayer.addCategoryIdList(categoryIds);
                    glEngine.queueEvent(new Runnable() {
                        public final void run() {
                            applyProject(snapshot, true, true, null, false);
                            pushHistory(snapshot, -1);
                            // Sticker selection and invalidation happen on the UI thread, only
                            // after the project has been applied on the GL thread.
                            activity.runOnUiThread(new Runnable() {
                                public final void run() {
                                    if (photoModel2 != null) {
                                        BaseSticker sticker = findElementByModel(photoModel2);
                                        maskController.setCurrentSticker(sticker);
                                    } else {
                                        maskController.setCurrentSticker(null);
                                    }
                                    maskController.invalidate();
                                }
                            });
                        }
                    }, true);
                    return;
                }
            } else {
                final BlankSticker blankSticker = new BlankSticker(
                        activity, bitmap.getWidth(), bitmap.getHeight());
                // The "paint" tag is what getPaintPair looks for. Later paint bitmaps replace this
                // layer's bitmap for as long as it stays the topmost element.
                blankSticker.tag = "paint";
                Matrix matrix = blankSticker.matrix;
                matrix.reset();
                matrix.postTranslate(initialPos.x, initialPos.y);
                blankSticker.hidden = true;
                StickerLayer stickerLayer =
                        new StickerLayer("", "3", categoryIds);
                stickerLayer.setBlendMode(1);
                stickerLayer.setElement(blankSticker);
                commitSticker(stickerLayer, bitmap, new Runnable() {
                    public final void run() {
                        activity.runOnUiThread(new Runnable() {
                            public final void run() {
                                if (photoModel2 != null) {
                                    BaseSticker s = findElementByModel(photoModel2);
                                    maskController.setCurrentSticker(s);
                                } else {
                                    maskController.setCurrentSticker(null);
                                }
                                maskController.invalidate();
                                // The history snapshot is taken only after commitSticker has run
                                // its callback, so it includes the new layer.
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
        maskController.setShowBorderAndIcon(true);
        revertEdit();

        if (maskController.getCurrentSticker() != null) {
            updateButtonMaskConfig(maskController.getCurrentSticker(), false);
        }

        maskController.invalidate();
    }

    /**
     * Only the topmost element is considered, and an empty element list gives null. The matrix is
     * returned as a copy, so callers cannot move the element through it.
     */
    private Pair<String, Matrix> getPaintPair() {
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
        List list = new ArrayList<>();
        list.addAll(project.getStickerList());
        list.addAll(project.getCustomTextList());
        list.addAll(project.getStyleTextList());
        List<BaseSticker> elements = maskController.getStickerMaskElements();
        try {
            for (BaseSticker sticker : elements) {
                if (sticker != null) {
                    // The border element is written to the border mask layer before any model
                    // lookup. Elements with no model in modelMap are skipped.
                    if (sticker == borderElement && project.getBorderMask() != null) {
                        writeTransform(project.getBorderMask(), sticker);
                        continue;
                    }
                    Model model = modelMap.get(sticker.content);
                    if (model != null) {
                        // The element backed by photoModel2 writes to the project photo instead of
                        // a sticker layer.
                        if (photoModel2 != null && model == photoModel2) {
                            writeTransform(project.getPhoto(), sticker);
                            continue;
                        }
                        // The first layer whose key equals the element content receives the
                        // transform.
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
        // The x offset reduces to (center.x - canvasWidth / 2) / canvasWidth * 2, which puts a
        // centered sticker at 0. For example, with canvasWidth 1000 and center.x 750, tx is 0.5.
        // The y offset is negated because screen y grows downward while GL y grows upward, and it
        // is scaled by aspect so both axes use canvas-width units. A zero canvasWidth yields
        // Infinity or NaN rather than an exception, so the canvas must be measured before this
        // runs.
        if (sticker != null) {
            android.opengl.Matrix.setIdentityM(matOut, 0);
            int flippedDia = (int) sticker.getFlippedDiagonal();
            int dia = (int) sticker.getDiagonal();
            float aspect = 1.0f * canvasHeight / canvasWidth;
            boolean flipX = sticker.flipX;
            boolean flipY = sticker.flipY;

            PointF center = new PointF();
            center.set(sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
            sticker.mapCenter(center, new float[2], new float[2]);

            // android.opengl.Matrix multiplies each op on the right, so the op written last acts
            // first on vertices. With translateFirst the sticker rotates about its own center and
            // is then moved. Otherwise the offset itself is rotated too.
            if (translateFirst) {
                android.opengl.Matrix.translateM(matOut, 0,
                        (center.x - flippedDia / 2.0f - (canvasWidth - flippedDia) / 2.0f) / canvasWidth * 2.0f,
                        (center.y - dia / 2.0f - (canvasHeight - dia) / 2.0f) / -canvasHeight * 2.0f * aspect, 0.0f);
                android.opengl.Matrix.rotateM(matOut, 0, -sticker.getRotateAngle(), 0.0f, 0.0f, 1.0f);
            } else {
                android.opengl.Matrix.rotateM(matOut, 0, -sticker.getRotateAngle(), 0.0f, 0.0f, 1.0f);
                android.opengl.Matrix.translateM(matOut, 0,
                        (center.x - flippedDia / 2.0f - (canvasWidth - flippedDia) / 2.0f) / canvasWidth * 2.0f,
                        (center.y - dia / 2.0f - (canvasHeight - dia) / 2.0f) / -canvasHeight * 2.0f * aspect, 0.0f);
            }
            // The y scale is negative even without flipY, which cancels the y inversion of the
            // translation. It divides by the controller's size rather than the canvas size, so the
            // two should match for stickers to line up.
            android.opengl.Matrix.scaleM(matOut, 0,
                    1.0f * flippedDia / maskController.getWidth() * (flipX ? -1 : 1),
                    (flipY ? -1 : 1) * (-1.0f * dia / maskController.getHeight() * aspect),
                    1.0f);
        }
    }

    public final void editCurrentSticker() {
        if (listener == null) {
            return;
        }
        BaseSticker sticker = maskController.getCurrentSticker();
        if (sticker == null) {
            return;
        }

        // Custom text and style text are looked up in their own lists and passed with true and
        // false respectively. layerId stays null when no layer matches. Paint elements trigger
        // neither a layer change nor a render.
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

        // This always runs in edit mode, so the edit button group is chosen.
        updateButtonMaskConfig(sticker, true);
    }

    // ═════════════════════════════════════════════════════════════════════
    // Static matrix utilities (package-visible)
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Computes a GL transform matrix for a sticker relative to the layer's size.
     */
    static void computeTransformMatrix(BaseSticker sticker, float[] matOut, BaseLayer layer) {
        android.opengl.Matrix.setIdentityM(matOut, 0);

        int flippedDia = (int) sticker.getFlippedDiagonal();
        int dia = (int) sticker.getDiagonal();
        float pWidth = layer.getWidth();
        float pHeight = layer.getHeight();
        boolean flipping = sticker.flipX;
        boolean flipY = sticker.flipY;

        PointF translationPt = new PointF();
        translationPt.set(sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
        sticker.mapCenter(translationPt, new float[2], new float[2]);

        // Unlike computeViewMatrix, rotation is always applied before translation here. There is
        // no y negation or aspect correction, and positions are normalized against the layer's own
        // size. For example, pWidth 800 and a center x of 600 give tx = (600 - 400) / 800 * 2 =
        // 0.5.
        android.opengl.Matrix.rotateM(matOut, 0, -sticker.getRotateAngle(), 0, 0, 1);

        float tx = (translationPt.x - flippedDia / 2.0f
                - (pWidth - flippedDia) / 2.0f) / pWidth * 2.0f;
        float ty = (translationPt.y - dia / 2.0f
                - (pHeight - dia) / 2.0f) / pHeight * 2.0f;
        android.opengl.Matrix.translateM(matOut, 0, tx, ty, 0);

        android.opengl.Matrix.scaleM(matOut, 0,
                (flipping ? -1 : 1) * (flippedDia * 1.0f / pWidth),
                (flipY ? -1 : 1) * (dia * 1.0f / pHeight),
                1);
    }

    /**
     * Applies a layer's stored transform to the sticker's matrix.
     */
    static void readTransform(BaseLayer layer, BaseSticker sticker) {
        Matrix m = sticker.matrix;
        sticker.setLayer((int) layer.getWidth());
        sticker.setFrame((int) layer.getHeight());

        float ax = layer.getScaleX();
        float ay = layer.getScaleY();

        m.reset();
        m.postScale(ax, ay);
        // The rotation pivot is the center of the scaled box, so rotating leaves the center where
        // writeTransform measured it.
        m.postRotate(layer.getAngle(), ax * layer.getWidth() / 2.0f, ay * layer.getHeight() / 2.0f);
        m.postTranslate(layer.getTranslationX(), layer.getTranslationY());

        // Horizontal flip around the layer's center
        if (layer.getHorFlip() == 1) {
            // preScale acts in the sticker's unscaled local space, before the scale, rotation and
            // translation. Mirroring about half the layer size therefore keeps the on-screen
            // center in place.
            m.preScale(-1.0f, 1.0f, layer.getWidth() / 2.0f, layer.getHeight() / 2.0f);
        }

        // The flag is stored on the sticker so that writeTransform writes the same horFlip back.
        sticker.flipX = (layer.getHorFlip() == 1);
    }

    /**
     * Reads a sticker's transform back into a layer.
     */
    static void writeTransform(BaseLayer layer, BaseSticker sticker) {
        // This is the inverse of readTransform. scaleX * width equals flipDia, so the stored
        // translation plus half the scaled size gives back the center. For example, width 200 and
        // flipDia 300 give scaleX 1.5. A center x of 500 stores translationX 350, and
        // readTransform rebuilds 350 + 1.5 * 200 / 2 = 500. A zero sticker width makes the scales
        // Infinity or NaN.
        layer.setWidth(sticker.getWidth());
        layer.setHeight(sticker.getHeight());
        layer.setAngle(sticker.getRotateAngle());
        layer.setHorFlip(sticker.flipX ? 1 : 0);

        float flipDia = sticker.getFlippedDiagonal();
        float dia = sticker.getDiagonal();
        PointF translationPt = new PointF();
        translationPt.set(sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
        sticker.mapCenter(translationPt, new float[2], new float[2]);

        layer.setTranslationX(translationPt.x - flipDia / 2.0f);
        layer.setTranslationY(translationPt.y - dia / 2.0f);
        layer.setScaleX(flipDia / sticker.getWidth());
        layer.setScaleY(dia / sticker.getHeight());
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

        Layout.Alignment alignment = style.getAlignment();
        // Alignment is stored as 0 normal, 1 opposite and 2 center. Any other alignment leaves the
        // stored value unchanged.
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

        // Codes other than 0, 1 and 2 leave the style's alignment unchanged.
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
        final float[] flipValues = new float[16];
        final float[] mappedPoints = new float[16];

        // Only the first four mapped points, the corners, are used for the bounding box.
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

        // The bounding box is fitted into 75% of the clip area and centered there, and the clip
        // area is centered in the controller. For example, a 800x600 clip with a 400x200 box gives
        // scale min(600/400, 450/200) = 1.5. The scaled size is 600x300, offset by (100, 150)
        // inside the clip.
        matrix.postTranslate(-minX, -minY);
        float scale = Math.min(
                (clipWidth * 0.75f) / width,
                (clipHeight * 0.75f) / height);
        matrix.postScale(scale, scale);
        matrix.postTranslate(
                (clipWidth - width * scale) / 2.0f,
                (clipHeight - height * scale) / 2.0f);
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
        // Each model gets one target, sized from targetWidth and targetHeight at creation. A later
        // size change does not resize targets that already exist.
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
        // Only BlankSticker elements tagged "sticker" count. Their model must exist and be neither
        // the photo nor the border model.
        if (sticker instanceof BlankSticker
                && "sticker".equals(sticker.tag)
                && modelMap.get(sticker.content) != null) {
            Model model = modelMap.get(sticker.content);
            return model != photoModel2 && model != borderModel;
        }
        return false;
    }

    /**
     * Check if a model corresponds to a sticker element.
     */
    final boolean isModelOnSticker(Model model) {
        if (model == null || model == photoModel2 || model == borderModel) {
            return false;
        }
        // The first element mapped to the model decides the result.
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
        if (model == null) {
            return null;
        }
        List<BaseSticker> elements = maskController.getStickerMaskElements();
        try {
            // Elements are searched in controller order, and the first match wins. Any exception
            // during the search gives null.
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
        if (sticker == null || listener == null) {
            return;
        }

        List<List<DrawableTouchSticker>> btnMasks = listener.getLayerGroups();
        if (btnMasks == null) {
            return;
        }
        // The border is recognized by tag alone, whatever its type, and is checked first. Group
        // indices are 0/1 for text, 2/3 for sticker, 4/5 for border and 6 for paint, so the
        // listener must supply at least seven groups. Any other element type leaves the current
        // config unchanged.
        boolean isBorder = "border_mask".equals(sticker.tag);
        boolean isSticker = sticker instanceof BlankSticker
                && "sticker".equals(sticker.tag);
        boolean isPaint = sticker instanceof BlankSticker
                && "paint".equals(sticker.tag);
        boolean isText = sticker instanceof TextSticker
                || sticker instanceof StyleTextElement;

        List<DrawableTouchSticker> activeMask = null;
        if (isBorder) {
            // For the border, the outline is hidden while the icons stay visible.
            maskController.showBorder = false;
            maskController.showIcon = true;
            if (isEdit) {
                activeMask = btnMasks.get(5);
            } else {
                activeMask = btnMasks.get(4);
            }
        } else if (isSticker) {
            maskController.setShowBorderAndIcon(true);
            // A pending sticker also uses the edit group, even outside edit mode.
            if (isEdit || pendingSticker) {
                activeMask = btnMasks.get(3);
            } else {
                activeMask = btnMasks.get(2);
            }
        } else if (isText) {
            maskController.setShowBorderAndIcon(true);
            // Text uses the edit group whenever callbackEnabled is set.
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
        // Dividing by the divisor gives the smallest bitmap with the same aspect ratio. For
        // example, 1080x1920 with gcd 120 gives 9x16. Both sizes must be positive for
        // createBitmap.
        int dia = GcdCalculator.gcd(width, height);
        Bitmap bitmap = Bitmap.createBitmap(
                width / dia, height / dia, Bitmap.Config.ARGB_8888);
        // A color of -1 is 0xFFFFFFFF, which is opaque white.
        new Canvas(bitmap).drawColor(-1);
        return bitmap;
    }
}
