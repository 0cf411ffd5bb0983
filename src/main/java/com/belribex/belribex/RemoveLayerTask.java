/*
 * Removes one layer, chosen by its key, from a copy of the editor's project, then records that
 * copy and applies it. The key's prefix picks the list to search: "sticker" or "paint" for
 * stickers, "style_text", "custom_text" and "color_layer", while only the exact key "border_mask"
 * clears the border mask. Prefixes are tested in that order, so "sticker_2" goes to the sticker
 * list. When no layer matches, the key is still removed from the layer key list, and the project
 * is still saved and applied.
 */
package com.belribex.belribex;

import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.ProjectBuilder;

import java.util.Iterator;
import java.util.List;

final class RemoveLayerTask implements Runnable {
    final StickerEditor editor;
    final String key;
    final boolean deferApply;

    RemoveLayerTask(StickerEditor editor, String key) {
        this.editor = editor;
        this.key = key;
        // Always false from this constructor, so each run pushes history and never only sets
        // dataChanged.
        this.deferApply = false;
    }

    @Override
    public final void run() {
        ProjectTemplate project = this.editor.project;
        // Work on a copy of the current project
        ProjectTemplate newProject = new ProjectTemplate(project, ProjectBuilder.getAppVersion(this.editor.activity));
        // Labelled so a search loop that runs out of elements can jump past the whole chain, skip
        // the list removal and continue with the key list.
        removal: {
            if(this.key.startsWith("sticker") || this.key.startsWith("paint")) {
                List<StickerLayer> list = newProject.getStickerList();
                Iterator<StickerLayer> iterator = list.iterator();

                StickerLayer stickerLayer;
                // Stops at the first element whose key equals the task's key; the break above
                // leaves this loop when none matches.
                do {
                    if(!iterator.hasNext()) {
                        break removal;
                    }

                    stickerLayer = iterator.next();
                } while(!this.key.equals(stickerLayer.getKey()));

                // Removed by equals after the loop ends, not through the iterator, so the list is
                // not changed while it is being iterated.
                list.remove(stickerLayer);
            } else if(this.key.startsWith("style_text")) {
                List<StyleTextLayer> list = newProject.getStyleTextList();
                Iterator<StyleTextLayer> iterator = list.iterator();

                StyleTextLayer textLayer;
                do {
                    if(!iterator.hasNext()) {
                        break removal;
                    }

                    textLayer = iterator.next();
                } while(!this.key.equals(textLayer.getKey()));

                list.remove(textLayer);
            } else if(this.key.startsWith("custom_text")) {
                List<TextResource> list = newProject.getCustomTextList();
                Iterator<TextResource> iterator = list.iterator();

                TextResource textResource;
                do {
                    if(!iterator.hasNext()) {
                        break removal;
                    }

                    textResource = iterator.next();
                } while(!this.key.equals(textResource.getKey()));

                list.remove(textResource);
            } else if(this.key.equals("border_mask")) {
                if(newProject.getBorderMask() != null && this.key.equals("border_mask")) {
                    newProject.setBorderMask(null);
                }
            } else if(this.key.startsWith("color_layer")) {
                List<ColorResource> list = newProject.getColorLayerList();
                Iterator<ColorResource> iterator = list.iterator();

                ColorResource colorResource;
                do {
                    if(!iterator.hasNext()) {
                        break removal;
                    }

                    colorResource = iterator.next();
                } while(!this.key.equals(colorResource.getKey()));

                list.remove(colorResource);
            }
        }

        // Removes the first equal key, or does nothing if the key is absent; this also runs when
        // no layer matched.
        newProject.getLayerKeyList().remove(this.key);
        if(this.deferApply) {
            this.editor.dataChanged = true;
        } else {
            this.editor.pushHistory(newProject, -1);
        }

        // Applied in both branches, so the change shows whether or not history was pushed.
        this.editor.applyProject(newProject, true, true, null, false);
    }
}
