package com.belribex.belribex;

import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;

public final class StickerEditor$13 implements Runnable {
    final StickerEditor editor;
    final float intensity;

    public StickerEditor$13(StickerEditor editor, float f) {
        this.editor = editor;
        this.intensity = f;
    }

    @Override
    public final void run() {
        ProjectTemplate oldProject = this.editor.project;
        ProjectTemplate newProject = new ProjectTemplate(oldProject, ProjectBuilder.getAppVersion(this.editor.activity));
        // Only the global filter intensity changes. The current project must already have a global
        // filter.
        newProject.getGlobalFilter().setIntensity(this.intensity);
        this.editor.applyProject(newProject, true, false, null, false);
    }
}
