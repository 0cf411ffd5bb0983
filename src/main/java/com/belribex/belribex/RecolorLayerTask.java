/*
 * Sets a new RGBA color on the color layer whose key matches, working on a copy of the editor's
 * project, then marks the editor changed and applies the copy.
 */
package com.belribex.belribex;

import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;

public final class RecolorLayerTask implements Runnable {

    final StickerEditor editor;
    final String key;
    final float[] color;

    public RecolorLayerTask(StickerEditor stickerEditor, String layerKey, float[] rgba) {
        this.editor = stickerEditor;
        this.key = layerKey;
        this.color = rgba;
    }

    @Override
    public final void run() {
        ProjectTemplate project = editor.project;
        ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(editor.activity));
        for (ColorResource target : copy.getColorLayerList()) {
            if (key.equals(target.getKey())) {
                target.setColor(color);
                // Only the first match is recolored; with no match the unchanged copy is still
                // applied and dataChanged is still set.
                break;
            }
        }

        editor.dataChanged = true;
        editor.applyProject(copy, true, true, null, false);
    }
}
