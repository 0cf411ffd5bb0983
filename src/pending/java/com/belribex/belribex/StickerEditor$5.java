package com.belribex.belribex;

import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.view.BaseSticker;

/**
 * Applies workingProject and copies the photo layer's transform into the photo's sticker.
 * workingProject is then cleared, so this must run only once per stored project.
 */
public final class StickerEditor$5 implements Runnable {

    final StickerEditor editor;

    public StickerEditor$5(StickerEditor stickerEditor) {
        this.editor = stickerEditor;
    }

    @Override
    public final void run() {
        editor.applyProject(editor.workingProject, true, true, null, false);
        PhotoLayer photo = editor.workingProject.getPhoto();
        if (photo != null && editor.photoModel2 != null) {
            BaseSticker sticker = editor.findElementByModel(editor.photoModel2);
            if (sticker != null) {
                StickerEditor.readTransform(photo, sticker);
            }
            // This runs even when no sticker matched, passing null as the current sticker.
            editor.maskController.setCurrentSticker(sticker);
        }
        editor.workingProject = null;
    }
}
