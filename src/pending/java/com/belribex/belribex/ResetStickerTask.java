package com.belribex.belribex;

import com.belribex.belribex.view.BaseSticker;

/**
 * Reapplies workingProject, then on the UI thread re-enables sticker switching and selects the
 * sticker that owns photoModel2, or none.
 */
public final class ResetStickerTask implements Runnable {

        final StickerEditor editor;

        public ResetStickerTask(StickerEditor editor) {
            this.editor = editor;
        }

        @Override
        public final void run() {
            this.editor.applyProject(this.editor.workingProject, true, true, null, false);
            this.editor.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ResetStickerTask.this.editor.maskController.setCanChangeSticker(true);
                    if(ResetStickerTask.this.editor.photoModel2 != null) {
                        BaseSticker sticker = ResetStickerTask.this.editor.findElementByModel(ResetStickerTask.this.editor.photoModel2);
                        ResetStickerTask.this.editor.maskController.setCurrentSticker(sticker);
                    } else {
                        ResetStickerTask.this.editor.maskController.setCurrentSticker(null);
                    }

                    ResetStickerTask.this.editor.maskController.invalidate();
                    // Cleared only after applyProject has used it and the selection has been
                    // restored.
                    ResetStickerTask.this.editor.workingProject = null;
                }
            });
        }
    }
