/*
 * Adds a new visible solid-color layer: it works on a copy of the editor's project, stacks the new
 * key just above afterKey in the layer order, and passes the copy along with that key to
 * applyProject.
 */
package com.belribex.belribex;

import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;

public final class AddColorLayerTask implements Runnable {

    final StickerEditor editor;
    final float[] color;
    final String afterKey;

    public AddColorLayerTask(StickerEditor stickerEditor, float[] rgba, String anchorKey) {
        this.editor = stickerEditor;
        this.color = rgba;
        this.afterKey = anchorKey;
    }

    @Override
    public final void run() {
        ProjectTemplate project = editor.project;
        ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(editor.activity));
        ColorResource colorLayer = new ColorResource();
        // The nanoTime suffix keeps keys distinct, and the color_layer prefix is what
        // ElementEditTask matches on.
        String newKey = "color_layer" + System.nanoTime();
        colorLayer.setKey(newKey);
        colorLayer.setColor(color);
        colorLayer.setVisible(true);
        copy.getColorLayerList().add(colorLayer);

        int index = copy.getLayerKeyList().indexOf(afterKey);
        // If afterKey is absent, indexOf yields -1 and the new key lands at position 0.
        editor.layerKeys.add(index + 1, newKey);
        copy.setLayerKeyList(editor.layerKeys);
        editor.dataChanged = true;
        editor.applyProject(copy, true, true, newKey, false);
    }
}
