package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.kuafu.jni.TextureConfig;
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
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the GL engine's models and targets in step with a ProjectTemplate. Sticker models are
 * keyed by the element's content string in modelMap, and color filters are keyed by layer key in
 * colorFilterModels.
 */
public final class StickerEditor {

    EditCallback listener;
    public ProjectTemplate project;
    BlankSticker borderElement;
    public GLEngine glEngine;
    Target outputTarget2;
    Target backgroundTarget2;
    HashMap<String, Pair<Model, Target>> colorFilterModels = new HashMap<>();
    HashMap<Model, Target> modelTargets = new HashMap<>();
    public boolean dataChanged = false;
    public Activity activity;
    int canvasWidth = 0;
    int canvasHeight = 0;
    int targetWidth = 0;
    int targetHeight = 0;
    public MaskControllerView maskController;

    HashMap<String, Model> modelMap = new HashMap<>();

    /**
     * Matches newLayers against existingLayers by key. A match reuses its model, a new key decodes
     * its bitmap into a fresh model, and an old key missing from newLayers has its model deleted.
     * Both passes compare every pair of layers.
     */
    private void syncStickers(List<? extends StickerLayer> newLayers,
                              List<? extends StickerLayer> existingLayers,
                              List<BaseSticker> stickerList) {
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

                    // A key match with no model in modelMap does not count as found, so a fresh
                    // model is built for it below.
                    Model model = modelMap.get(element.content);
                    if (model == null) {
                        continue;
                    }

                    found = true;

                    // 属性发生变化时
                    if (0 != layer.compareTo(existingLayer)) {
                        // The texture is reloaded only when the path is non-empty and differs from
                        // the old one. If decoding fails, the old texture stays.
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
                            // This cast expects the existing layer with the same key to be the
                            // same layer type as the new one; a different type throws
                            // ClassCastException.
                            String oldFontPath = ((StyleTextLayer) existingLayer).getFontPath();
                            // A null new font path counts as no change, even if the old path was
                            // set.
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
                    // State is applied to every matched layer, even when compareTo reports no
                    // change, so the model matrix always follows the current element.
                    applyStickerState(element, layer, model);

                    // Only the first existing layer with this key is used.
                    break;
                }

                // If the file cannot be decoded, no model is created, but the element is still
                // added to stickerList below.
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
                        // The source factor GL_ONE with GL_ONE_MINUS_SRC_ALPHA treats the texture
                        // colors as premultiplied by alpha.
                        model.nativeSetBlend(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        model.nativeEnableGLBlend(true);

                        modelMap.put(element.content, model);

                        // Overlay stickers render through their own intermediate target before the
                        // output. Other stickers draw straight into outputTarget2.
                        if (isStickerOverlay(element)) {
                            Target target = getTargetForModel(model);
                            model.addTarget(target);
                            target.addTarget(outputTarget2);
                        } else {
                            model.addTarget(outputTarget2);
                        }
                    }
                }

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
            if (element != null) {
                Model model = modelMap.get(element.content);
                if (model != null) {
                    modelMap.remove(element.content);
                    // The modelTargets entry is dropped together with the model, so the map holds
                    // no deleted model.
                    modelTargets.remove(model);
                    glEngine.deleteModelAndChain(model);
                }
            }
        }
    }

    /**
     * Element fields are set first, then applyStickerLayer runs, then the matrix is built from the
     * element. The model's current matrix is read, changed in place and written back.
     */
    private void applyStickerState(BaseSticker element, StickerLayer layer, Model model) {
        // 设置自定义文字的字体
        if (element instanceof TextSticker && layer instanceof TextResource) {
            TextSticker cutSticker = (TextSticker) element;
            TextResource textResource = (TextResource) layer;
            cutSticker.tag2 = textResource.getFontUrl();
            cutSticker.alternateText = textResource.getFontMd5();
            readTextProperties(cutSticker.style, textResource);
            cutSticker.setText(textResource.getText());
        }

        // 设置style系文字的属性
        if (element instanceof StyleTextElement && layer instanceof StyleTextLayer) {
            StyleTextElement cutSticker = (StyleTextElement) element;
            StyleTextLayer textLayer = (StyleTextLayer) layer;
            cutSticker.text = textLayer.getText();
            cutSticker.textState.setHasChangedText(textLayer.isHasChangedText());
            cutSticker.bgPath = textLayer.getBgPath();
            cutSticker.configJsonPath = textLayer.getConfigJsonPath();
            cutSticker.updateRotation();
        }
        applyStickerLayer(layer, element);

        float[] matrix = model.getMatrix();
        applyStickerMatrix(element, matrix, true);
        model.setMatrix(matrix);

        model.setShaderBlendMode(layer.getBlendMode());
        model.setTransparentValue(layer.getTransparent());
        // disable receives 1 for a visible layer and 0 for a hidden one. The selected flag is the
        // inverse of visibility.
        model.disable(layer.isVisible() ? 1 : 0);
        element.selected = layer.isVisible() ? false : true;
    }

    /**
     * Same key diff as syncStickers, but for color layers. Each layer owns a 1x1 model drawn
     * through a "color_filter" target that supplies the color.
     */
    private void syncColorFilters(List<? extends ColorResource> newLayers,
                                  List<? extends ColorResource> existingLayers) {
        boolean found;
        for (ColorResource layer : newLayers) {
            found = false;
            for (ColorResource existingLayer : existingLayers) {
                if (!layer.getKey().equals(existingLayer.getKey())) {
                    continue;
                }

                found = true;
                if (0 != layer.compareTo(existingLayer)) {
                    // This relies on the pair having been stored when the key was first added
                    // below; a missing entry makes pair null here.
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


                // A single alpha pixel is enough because the color comes from the target's "color"
                // parameter.
                Bitmap colorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                Model model = new Model(colorBitmap, new TextureConfig())
                        .setMatrix(new float[]{
                                sx * scale, 0f, 0f, 0f,
                                0f, sy * scale, 0f, 0f,
                                0f, 0f, 1f, 0f,
                                0f, 0f, 0f, 1f});
                // Color channels use standard alpha blending. Alpha uses GL_ONE, GL_ONE, which
                // adds the alpha values together.
                model.nativeSetBlendWithAlpha(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
                model.nativeEnableGLBlend(true);
                model.nativeSetPrevMultiply(false);
                model.disable(layer.isVisible() ? 1 : 0);

                Target target = new Target("color_filter", targetWidth, targetHeight);
                target.setParam("color", layer.getColor());

                model.addTarget(target);
                target.addTarget(outputTarget2);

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
                colorFilterModels.remove(layer.getKey());
                glEngine.deleteModelAndChain(model);
            }
        }
    }

    // 调整了图层的顺序
    public final void setLayerOrder(List<String> keys) {
        maskController.setCurrentSticker(null);
        maskController.invalidate();
        dataChanged = true;
        // 处理对global blend的排序
        LutResource globalFilter = project.getGlobalFilter();
        // When the global filter has a blend path and the caller left out "global_blend", it is
        // inserted after the background and photo. The index is 0, 1 or 2 depending on which of
        // those exist.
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
                // This changes the caller's list. If the list rejects insertion, the exception is
                // swallowed and the order is kept without the blend key.
                keys.add(index, "global_blend");
            } catch (Exception e) {
            }

        }

        // 更新序列
        project.setLayerKeyList(keys);
        applyProject(project, false, false, null, false);
    }

    /**
     * A hidden new sticker gets only the new content key. A visible one copies the old transform,
     * shifted by offset on both axes (offset 20 moves it 20 px right and 20 px down), and writes
     * that transform back into the layer.
     */
    static void copyStickerState(BaseLayer layer, BaseSticker oldSticker,
                                 BaseSticker newSticker, String newKey, int offset) {
        if (!newSticker.hidden) {
            newSticker.matrix.reset();
            newSticker.matrix.set(oldSticker.matrix);

            newSticker.matrix.postTranslate(offset, offset);
            newSticker.flipX = oldSticker.flipX;
            newSticker.flipY = oldSticker.flipY;

            // 将matrix信息写入Layer
            writeTransform(layer, newSticker);
        }

        newSticker.content = newKey;
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Crops the center to the aspect ratio of newWidth:newHeight without scaling. For example,
     * 1000x500 cropped toward 300x300 keeps a 500x500 region at x 250. When a crop happens, the
     * source bitmap is recycled, so callers must use only the returned bitmap.
     */
    private static Bitmap centerCropBitmap(Bitmap bitmap, int newWidth, int newHeight) {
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

        if (cutX != 0 || cutY != 0 || cutWidth != sourceWidth || cutHeight != sourceHeight) {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, cutX, cutY, cutWidth, cutHeight, null, false);
            bitmap.recycle();
            return newBitmap;
        }
        return bitmap;
    }

    /**
     * Turns the template's relative paths into paths under folder, and rescales layer transforms
     * when the template has a workspace version. Paths are prefixed again on each call, so a
     * template should pass through this only once.
     */
    private void loadTemplate(ProjectTemplate template, String folder) {
        boolean hasWorkspaceVersion = template.getDstWorkspaceVersion() != null
                && !template.getDstWorkspaceVersion().equals("undefined");
        // The version is read into hasWorkspaceVersion before it is overwritten with "1".
        template.setDstWorkspaceVersion("1");

        // 有工作区版本时按画布大小缩放
        int width = template.getTemplateWidth();
        int height = template.getTemplateHeight();

        // Fits the template inside the canvas using the smaller ratio. For example, a 500x1000
        // template on a 1000x1500 canvas gives scale 1.5, size 750x1500 and offsets 125 and 0.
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

        // Scale is recomputed from the truncated integer size, so transforms match the whole-pixel
        // area.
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

        // Layer translations are stored relative to the screen the template was designed on, with
        // the template centered. For example, screen 750 and template 500 give offsetX2 125, and
        // with the numbers above a translation of 225 becomes (225-125)*1.5+125 = 275.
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
                // The placeholder is written over the photo file while its path is still relative,
                // before setPath prefixes it. Any failure is swallowed, and the placeholder flag
                // then stays unset.
                InputStream ims = activity.getAssets().open("default_l.png");
                Bitmap userBitmap = BitmapFactory.decodeStream(ims);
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
        // The sticker, style text and custom text lists are expected to be non-null; null entries
        // inside them are skipped.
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
                BaseSticker treeSticker = new BlankSticker(activity, (int) stickerLayer.getWidth(), (int) stickerLayer.getHeight());
                applyStickerLayer(stickerLayer, treeSticker);
                treeSticker.content = stickerLayer.getKey();
                if (!TextUtils.isEmpty(stickerLayer.getKey())) {
                    // Keys starting with "paint" are tagged "paint". Any other non-empty key is
                    // tagged "sticker", and an empty key leaves the tag untouched.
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

                // listener is called here without a null check, so it must be set before a
                // template with style text is loaded.
                listener.updateStyleText(styleTextElement, styleTextLayer, true);

                styleTextElement.content = styleTextLayer.getKey();
                applyStyleTextLayer(styleTextLayer, styleTextElement);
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
                textSticker.tag2 = textResource.getFontUrl();
                textSticker.alternateText = textResource.getFontMd5();
                readTextProperties(textSticker.style, textResource);
                // The font is applied only when the file already exists; otherwise the style keeps
                // its default typeface.
                if (!TextUtils.isEmpty(textResource.getFontMd5()) && !TextUtils.isEmpty(textResource.getFontMd5())
                        && !TextUtils.isEmpty(textResource.getFontPath())) {
                    File f = new File(textResource.getFontPath());
                    if (f.exists()) {
                        textSticker.style.setTypeface(Typeface.createFromFile(f.getAbsolutePath()));
                    }

                }

                textSticker.tag = "custom_text";
                textSticker.setText(textResource.getText());
                applyTextLayer(textResource, textSticker);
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
            applyBorderLayer(svgResource, borderSticker);
            svgResource.setElement(borderSticker);
        }
    }

    private void initClearColor() {
        backgroundTarget2.setParam("is_fill_screen", 1);
        if (listener != null) {
            // The listener's array is read as r, g, b, a, so it needs at least four entries.
            // Without a listener, the clear color is fully transparent.
            float[] rgba = listener.getMatrix();
            backgroundTarget2.nativeSetClearColor(rgba[0], rgba[1], rgba[2], rgba[3]);
        } else {
            backgroundTarget2.nativeSetClearColor(0f, 0f, 0f, 0f);
        }
    }

    /**
     * Writes the fitted image rectangle into rect2[0..3] as x offset, y offset, width and height,
     * so rect2 needs at least four slots.
     */
    static void computeFitRect(int[] rect2,
                               int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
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

}
