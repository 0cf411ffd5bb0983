package com.belribex.belribex;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;

/**
 * Sets a solid-color background. A bitmap of the proportion size is filled with color and saved as
 * the background file, then the photo is refit and the copy applied.
 */
public final class StickerEditor$7 implements Runnable {

    final StickerEditor editor;
    final BackgroundResource resource;
    final int color;

    public StickerEditor$7(StickerEditor stickerEditor, BackgroundResource backgroundResource, int previewColor) {
        this.editor = stickerEditor;
        this.resource = backgroundResource;
        this.color = previewColor;
    }

    @Override
    public final void run() {
        if (editor.listener != null) {
            editor.listener.commitEdit();
        }

        ProjectTemplate project = editor.project;
        ProjectTemplate copy = new ProjectTemplate(project, ProjectBuilder.getAppVersion(editor.activity));
        BackgroundResource background = copy.getBackground();
        if (background == null) {
            background = new BackgroundResource(resource.getId(), resource.getCategoryIdList());
        } else {
            background.setId(resource.getId());
            background.setCategoryIdList(resource.getCategoryIdList());
        }

        // Proportion fallback as for image backgrounds: canvas size with a border, else photo
        // texture size. The passed resource is modified.
        if (!resource.isAlreadyUseProportion()) {
            if (editor.borderEnabled) {
                resource.setProportionX(editor.canvasSize.x);
                resource.setProportionY(editor.canvasSize.y);
            } else if (editor.photoModel2 != null) {
                resource.setProportionX(editor.photoModel2.getTextureWidth());
                resource.setProportionY(editor.photoModel2.getTextureHeight());
            }
        }

        background.setAlreadyUseProportion(resource.isAlreadyUseProportion());
        background.setUseDefaultBgColor(false);
        background.setUseBgColor(true);

        // The fill bitmap is proportion-sized in pixels. Bitmap.createBitmap throws if either
        // proportion is zero or negative.
        Bitmap fillBitmap = Bitmap.createBitmap(resource.getProportionX(), resource.getProportionY(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fillBitmap);
        canvas.drawColor(color);
        background.setPath(editor.saveBitmapToFile(fillBitmap, true, true, false));
        // The color is kept alongside the saved file, and setUseBgColor marks this background as
        // color-based.
        background.setColor(color);

        copy.setBackground(background);
        // The crop size equals the full proportion, because the fill bitmap already has exactly
        // that shape.
        editor.fitPhotoToCanvas(copy, resource.getProportionX(), resource.getProportionY(),
                resource.getProportionX(), resource.getProportionY());
        background.setProportionX(resource.getProportionX());
        background.setProportionY(resource.getProportionY());

        editor.applyProject(copy, true, true, null, false);
        editor.refreshSticker();
    }
}
