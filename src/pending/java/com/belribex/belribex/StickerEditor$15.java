package com.belribex.belribex;

import android.graphics.Bitmap;

import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Commits the rendered edit. It reads the framebuffer into a bitmap, makes it the model's texture,
 * rebuilds a filter-free chain, saves the image and applies a new project.
 */
public final class StickerEditor$15 implements Runnable {
    final StickerEditor editor;
    final Runnable onDone;

    public StickerEditor$15(StickerEditor editor, Runnable runnable) {
        this.editor = editor;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        Model model = this.editor.activeModel;
        if (model != null) {
            Target framebufferTarget = this.editor.framebufferTarget;
            // Four bytes per pixel for ARGB_8888. A 1000x800 texture needs 3,200,000 bytes.
            byte[] data = new byte[((model.getTextureWidth() * model.getTextureHeight()) << 2)];
            framebufferTarget.nativeReadPixels(data);
            ByteBuffer byteBuffer = ByteBuffer.allocate((model.getTextureWidth() * model.getTextureHeight()) << 2);
            byteBuffer.put(data);
            ((Buffer) byteBuffer).position(0);
            Bitmap bitmap = Bitmap.createBitmap(model.getTextureWidth(), model.getTextureHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(byteBuffer);
            model.setTexture(bitmap);
            // The bitmap already contains the effects, so the chain is rebuilt without filter
            // stages.
            model.deleteChain();
            if (this.editor.photoModel3 != null) {
                this.editor.photoModel3.deleteChain();
            }
            if (model == this.editor.photoModel2) {
                LutResource globalLut = this.editor.project.getGlobalFilter();
                if (globalLut != null && globalLut.getLutPath() != null && globalLut.getIntensity() > 0.0f) {
                    model.addTarget(this.editor.filterTarget);
                    this.editor.filterTarget.addTarget(this.editor.outputTarget2);
                } else {
                    model.addTarget(this.editor.outputTarget2);
                }
            } else if (this.editor.hasStickerErase && this.editor.blurTarget != null) {
                Target stickerTarget = this.editor.getTargetForModel(model);
                model.addTarget(this.editor.blurTarget);
                this.editor.blurTarget.addTarget(stickerTarget);
                stickerTarget.addTarget(this.editor.outputTarget2);
            } else if (this.editor.isModelOnSticker(model)) {
                Target stickerTarget = this.editor.getTargetForModel(model);
                model.addTarget(stickerTarget);
                stickerTarget.addTarget(this.editor.outputTarget2);
            } else {
                model.addTarget(this.editor.outputTarget2);
            }
            // backgroundTarget2 is linked only if outputTarget2 has no next target yet.
            if (this.editor.outputTarget2.nativeGetNextTargetCount() <= 0) {
                this.editor.outputTarget2.addTarget(this.editor.backgroundTarget2);
            }
            if (this.editor.listener != null) {
                this.editor.listener.beginSnapshot();
            }
            String path = this.editor.saveBitmapToFile(bitmap, true, false, true);
            if (this.editor.listener != null) {
                this.editor.listener.endSnapshot();
            }
            ProjectTemplate oldProject = this.editor.project;
            ProjectTemplate newProject = new ProjectTemplate(oldProject, ProjectBuilder.getAppVersion(this.editor.activity));
            // For the photo, the path goes on the photo layer (created if absent) and a history
            // entry is pushed. For a sticker, only the matching layer's path changes.
            if (model == this.editor.photoModel2) {
                PhotoLayer photo = newProject.getPhoto();
                if (photo == null) {
                    photo = new PhotoLayer();
                }
                photo.setPath(path);
                newProject.setPhoto(photo);
                this.editor.pushHistory(newProject, -1);
            } else {
                for (StickerLayer layer : newProject.getStickerList()) {
                    if (!(layer == null || layer.getElement() == null)) {
                        BaseSticker sticker = layer.getElement();
                        Model stickerModel = this.editor.modelMap.get(sticker.content);
                        if (stickerModel != null && model == stickerModel) {
                            layer.setPath(path);
                            break;
                        }
                    }
                }
            }
            // Filter state is cleared so the next filter run reloads everything, and the blend
            // model and its target are released.
            this.editor.blendInfo = null;
            this.editor.maskData = null;
            if (this.editor.blendTarget2 != null) {
                this.editor.blendTarget2.setParam("use_matrix_for_blend", 0);
                this.editor.blendTarget2.setDrivingModel(null);
                this.editor.blendTarget2.disconnect();
                this.editor.blendTarget2 = null;
            }
            if (this.editor.photoModel3 != null) {
                this.editor.glEngine.deleteModelAndChain(this.editor.photoModel3);
                this.editor.photoModel3 = null;
            }
            this.editor.applyProject(newProject, true, true, null, false);
            // After applying, the mask controller is pointed at the photo's new element.
            if (this.editor.activeModel == this.editor.photoModel2) {
                this.editor.maskController.setCurrentSticker(this.editor.findElementByModel(this.editor.photoModel2));
            }
            if (this.editor.hasEraserEdit) {
                this.editor.hasEraserEdit = false;
            }
            if (this.onDone != null) {
                this.onDone.run();
            }
        }
    }
}
