/*
 * Rewires the mask controller's current sticker so its model renders through a mask filter, and
 * makes that model the editor's active model. The sticker's content is looked up in the editor's
 * model map, and the model's old chain is cleared before new links are added. The filter target,
 * both texture ids and the framebuffer target are cached on the editor, so only the first run
 * creates them and later runs reuse them. Nothing runs, and the listener is not called, when there
 * is no current sticker or no model for it.
 */
package com.belribex.belribex;

import android.graphics.Bitmap;

import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.kuafu.jni.TextureConfig;
import com.belribex.kuafu.jni.texture.TextureUtils;
import com.belribex.belribex.view.BaseSticker;

/**
 * Rebuilds the current sticker's chain: model to stickerEraserTarget, stickerEraserTarget to the model's own target
 * and to framebufferTarget3, and that target to outputTarget. onTaskStart and onTaskEnd wrap the
 * work.
 */
final class ApplyStickerMaskTask implements Runnable {
    final StickerEditor editor;

    ApplyStickerMaskTask(StickerEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        BaseSticker currentSticker = this.editor.maskController.getCurrentSticker();
        if(currentSticker != null) {
            Model model;
            // The model map is keyed by the sticker's content; a sticker without an entry makes
            // the whole run a no-op.
            if((model = this.editor.modelMap.get(currentSticker.content)) != null) {
                if(this.editor.listener != null) {
                    this.editor.listener.onTaskStart();
                }

                this.editor.activeModel = model;
                // The old chain is cleared first so links from an earlier run are not kept
                // alongside the new ones.
                model.deleteChain();
                // Lazily create the mask filter and upload the mask and a 1x1 effect texture
                if(this.editor.eraserMask != null && !this.editor.eraserMask.isRecycled()) {
                    // Created only once, at the editor's target size; later runs reuse this
                    // filter.
                    if(this.editor.stickerEraserTarget == null) {
                        this.editor.stickerEraserTarget = new Target("mask_filter", this.editor.targetWidth, this.editor.targetHeight);
                    }

                    // A texture id of -1 means the texture has not been created yet.
                    if(this.editor.stickerEraserTextureId == -1) {
                        this.editor.stickerEraserTextureId = TextureUtils.createTexture(new TextureConfig());
                    }

                    // Unlike creation, the mask upload repeats on every run, so the filter sees
                    // the current eraser bitmap.
                    TextureUtils.uploadBitmap(this.editor.stickerEraserTextureId, this.editor.eraserMask);
                    // The effect texture is created once and filled with a single 1x1 ARGB_8888
                    // bitmap, which is kept on the editor as stickerMask.
                    if(this.editor.stickerEffectTextureId == -1) {
                        this.editor.stickerEffectTextureId = TextureUtils.createTexture(new TextureConfig());
                        this.editor.stickerMask = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        TextureUtils.uploadBitmap(this.editor.stickerEffectTextureId, this.editor.stickerMask);
                    }

                    this.editor.stickerEraserTarget.setParam("mask_texture_id", this.editor.stickerEraserTextureId);
                    this.editor.stickerEraserTarget.setParam("effect_texture_id", this.editor.stickerEffectTextureId);
                }

                // Sized from the texture of the first model that reaches here; later models reuse
                // it at that size.
                if(this.editor.framebufferTarget3 == null) {
                    this.editor.framebufferTarget3 = new Target("framebuffer_target", model.getTextureWidth(), model.getTextureHeight());
                }

                Target target = this.editor.getTargetForModel(model);
                model.addTarget(this.editor.stickerEraserTarget);
                this.editor.stickerEraserTarget.addTarget(target);
                target.addTarget(this.editor.outputTarget);
                // Detached first, then attached again only beneath the mask filter.
                this.editor.detachTarget(this.editor.framebufferTarget3);
                this.editor.stickerEraserTarget.addTarget(this.editor.framebufferTarget3);
                // Rendering is requested only after every link is in place, on the thread running
                // this task.
                this.editor.glEngine.requestRenderOnCurrentThread();
                if(this.editor.listener != null) {
                    this.editor.listener.onTaskEnd();
                }

            }
        }
    }
}
