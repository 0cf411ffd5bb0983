package com.belribex.belribex;

import android.text.TextUtils;

import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;

public final class StickerEditor$11 implements Runnable {
    final StickerEditor editor;
    final LutResource filter;

    public StickerEditor$11(StickerEditor editor, LutResource lutResource) {
        this.editor = editor;
        this.filter = lutResource;
    }

    @Override
    public final void run() {
        // The filter goes on a copy of the current project, which then replaces it through
        // applyProject.
        ProjectTemplate newProject = new ProjectTemplate(this.editor.project, ProjectBuilder.getAppVersion(this.editor.activity));
        newProject.setGlobalFilter(new LutResource(this.filter));
        // The blend layer key is added once, right after whichever background and photo keys
        // exist. With both present it goes at index 2, with neither at index 0.
        if (this.filter.isHasBlend() && !TextUtils.isEmpty(this.filter.getBlendPath()) && !this.editor.layerKeys.contains("global_blend")) {
            int index = newProject.getBackground() != null ? 1 : 0;
            if (newProject.getPhoto() != null) {
                index++;
            }
            this.editor.layerKeys.add(index, "global_blend");
            newProject.setLayerKeyList(this.editor.layerKeys);
        }
        this.editor.applyProject(newProject, false, false, null, false);
    }
}
