package com.belribex.belribex;

import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.view.BaseSticker;

/**
 * Writes the on-screen photo sticker state back into the working project's photo, then applies
 * that project and clears it so it is applied only once.
 */
public final class StickerEditor$10 implements Runnable {
    final StickerEditor editor;

    public StickerEditor$10(StickerEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        PhotoLayer photo = this.editor.workingProject.getPhoto();
        if (!(photo == null || this.editor.photoModel2 == null)) {
            BaseSticker element = this.editor.findElementByModel(this.editor.photoModel2);
            if (element != null) {
                StickerEditor.syncPhotoWithSticker(photo, element);
            }
        }
        this.editor.applyProject(this.editor.workingProject, true, true, null, false);
        this.editor.workingProject = null;
    }
}
