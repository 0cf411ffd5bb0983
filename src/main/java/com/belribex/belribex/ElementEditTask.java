/*
 * Duplicates the layer whose key is given, working on a copy of the editor's project so the live
 * project stays untouched until applyProject. The key's prefix selects which list is searched, and
 * the first entry with an equal key is cloned under a fresh key. For stickers and texts the
 * listener must approve the copy, and the view element is rebuilt through copyStickerState. The
 * new key goes right after the source in the layer order and the new element becomes current on
 * the UI thread. The copy is then recorded in history or just marked changed, and applied.
 */
package com.belribex.belribex;

import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.BlankSticker;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;

import java.util.Iterator;
import java.util.List;

public final class ElementEditTask implements Runnable {

    final StickerEditor editor;
    final String key;
    /**
     * When true, the edit only sets dataChanged instead of adding a history entry.
     */
    final boolean deferUpdate;

    public ElementEditTask(StickerEditor stickerEditor, String layerKey, boolean defer) {
        this.editor = stickerEditor;
        this.key = layerKey;
        this.deferUpdate = defer;
    }

    @Override
    public final void run() {
        ProjectTemplate project = editor.project;
        ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(editor.activity));
        List<String> layerKeyList = copy.getLayerKeyList();
        // 20 dp converted to pixels and rounded, e.g. density 2.625 gives 52.5 + 0.5, truncated to
        // 53; every copyStickerState call here gets this value.
        int inset = (int) (editor.activity.getResources().getDisplayMetrics().density * 20.0f + 0.5f);
        // Stays false when no entry matches the key or the listener rejects it, and in that case
        // run does nothing.
        boolean valid = false;
        BaseSticker resultElement = null;
        String resultKey = null;
        int insertIndex = 0;

        // Keys beginning with paint are searched in the sticker list too, and their duplicate gets
        // a sticker prefix.
        if (key.startsWith("sticker") || key.startsWith("paint")) {
            List<StickerLayer> stickerList = copy.getStickerList();
            Iterator<StickerLayer> iterator = stickerList.iterator();
            StickerLayer layer = null;
            // Linear search; the first layer whose key equals the given one is used, so any later
            // entry with the same key is ignored.
            while (iterator.hasNext()) {
                StickerLayer candidate = iterator.next();
                if (key.equals(candidate.getKey())) {
                    layer = candidate;
                    break;
                }
            }

            if (layer != null) {
                // A null listener lets every duplicate through; otherwise hasLayer must accept the
                // source image path.
                if (editor.listener == null || editor.listener.hasLayer(layer.getPath())) {
                    valid = true;
                    // If the source key is missing from layerKeyList, insertIndex is -1 and the
                    // later insert at index 0 puts the duplicate first.
                    insertIndex = layerKeyList.indexOf(layer.getKey());
                    StickerLayer copyLayer = new StickerLayer(layer);
                    resultKey = "sticker" + System.nanoTime();
                    copyLayer.setKey(resultKey);
                    BaseSticker sample = layer.getElement();
                    // The duplicate's element is a blank of the same size carrying the sample's
                    // tag, not a copy of the sample's view.
                    BaseSticker blank = new BlankSticker(editor.activity, sample.getWidth(), sample.getHeight());
                    blank.tag = sample.tag;
                    StickerEditor.copyStickerState(copyLayer, sample, blank, resultKey, inset);
                    copyLayer.setElement(blank);
                    stickerList.add(copyLayer);
                    resultElement = blank;
                } else {
                    valid = false;
                }
            }
        } else if (key.startsWith("style_text")) {
            List<StyleTextLayer> styleTextList = copy.getStyleTextList();
            Iterator<StyleTextLayer> iterator = styleTextList.iterator();
            StyleTextLayer layer = null;
            while (iterator.hasNext()) {
                StyleTextLayer candidate = iterator.next();
                if (key.equals(candidate.getKey())) {
                    layer = candidate;
                    break;
                }
            }

            if (layer != null) {
                // Text duplicates are gated on isInsideCanvas with the source element's width and
                // height.
                if (editor.listener == null || editor.listener.isInsideCanvas((float) layer.getElement().getWidth(), (float) layer.getElement().getHeight())) {
                    valid = true;
                    insertIndex = layerKeyList.indexOf(layer.getKey());
                    StyleTextLayer copyLayer = new StyleTextLayer(layer);
                    resultKey = "style_text" + System.nanoTime();
                    copyLayer.setKey(resultKey);
                    BaseSticker sample = layer.getElement();
                    // The sample must be a StyleTextElement, or the cast throws.
                    resultElement = new StyleTextElement(editor.activity, (StyleTextElement) sample);
                    StickerEditor.copyStickerState(copyLayer, sample, resultElement, resultKey, inset);
                    copyLayer.setElement(resultElement);
                    styleTextList.add(copyLayer);
                } else {
                    valid = false;
                }
            }
        } else if (key.startsWith("custom_text")) {
            List<TextResource> customTextList = copy.getCustomTextList();
            Iterator<TextResource> iterator = customTextList.iterator();
            TextResource layer = null;
            while (iterator.hasNext()) {
                TextResource candidate = iterator.next();
                if (key.equals(candidate.getKey())) {
                    layer = candidate;
                    break;
                }
            }

            if (layer != null) {
                if (editor.listener == null || editor.listener.isInsideCanvas((float) layer.getElement().getWidth(), (float) layer.getElement().getHeight())) {
                    valid = true;
                    insertIndex = layerKeyList.indexOf(layer.getKey());
                    TextResource copyLayer = new TextResource(layer);
                    resultKey = "custom_text" + System.nanoTime();
                    copyLayer.setKey(resultKey);
                    BaseSticker sample = layer.getElement();
                    // The sample must be a TextSticker for this cast to succeed.
                    resultElement = new TextSticker(editor.activity, (TextSticker) sample);
                    StickerEditor.copyStickerState(copyLayer, sample, resultElement, resultKey, inset);
                    copyLayer.setElement(resultElement);
                    customTextList.add(copyLayer);
                } else {
                    valid = false;
                }
            }
        } else if (key.startsWith("color_layer")) {
            List<ColorResource> colorLayerList = copy.getColorLayerList();
            Iterator<ColorResource> iterator = colorLayerList.iterator();
            ColorResource matched = null;
            while (iterator.hasNext()) {
                ColorResource layer = iterator.next();
                if (key.equals(layer.getKey())) {
                    matched = layer;
                    break;
                }
            }

            // Color layers have no element and no listener check, so resultElement stays null and
            // no selection is pushed to the UI.
            if (matched != null) {
                valid = true;
                insertIndex = layerKeyList.indexOf(matched.getKey());
                ColorResource copyLayer = new ColorResource(matched);
                resultKey = "color_layer" + System.nanoTime();
                copyLayer.setKey(resultKey);
                colorLayerList.add(copyLayer);
            }
        }

        if (valid) {
            // Place the duplicate right above its source layer.
            try {
                layerKeyList.add(insertIndex + 1, resultKey);
            } catch (Exception e) {
                // Falls back to appending, which puts the key at the end of the order.
                layerKeyList.add(resultKey);
            }
            if (resultElement != null) {
                // Copied into a local so the anonymous Runnable can capture it; resultElement is
                // reassigned above and so is not effectively final.
                BaseSticker currentElement = resultElement;
                editor.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        editor.maskController.setCurrentSticker(currentElement);
                    }
                });
            }
            if (deferUpdate) {
                editor.dataChanged = true;
            } else {
                editor.pushHistory(copy, -1);
            }
            // Runs in both modes, with the new key passed along.
            editor.applyProject(copy, true, true, resultKey, false);
        }
    }
}
