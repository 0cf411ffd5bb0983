package com.belribex.belribex;

import android.graphics.Bitmap;

import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;

/**
 * Replaces the background with an image, cropped to the background proportion, in a project copy.
 * The photo is refit to that proportion before the copy is applied.
 */
public final class StickerEditor$6 implements Runnable {

    final StickerEditor editor;
    final BackgroundResource resource;
    final Bitmap bitmap;

    public StickerEditor$6(StickerEditor stickerEditor, BackgroundResource backgroundResource, Bitmap source) {
        this.editor = stickerEditor;
        this.resource = backgroundResource;
        this.bitmap = source;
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

        // When no proportion is set yet, it comes from the canvas size with a border, else from
        // the photo texture. This writes to the passed resource itself.
        if (!resource.isAlreadyUseProportion()) {
            if (editor.borderEnabled) {
                resource.setProportionX(editor.canvasSize.x);
                resource.setProportionY(editor.canvasSize.y);
            } else if (editor.photoModel2 != null) {
                resource.setProportionX(editor.photoModel2.getTextureWidth());
                resource.setProportionY(editor.photoModel2.getTextureHeight());
            }
        }

        int cropWidth = bitmap.getWidth();
        int cropHeight = bitmap.getHeight();
        // This takes the largest region of the bitmap with the proportion's shape. For example,
        // 3:4 on a 1000x1000 bitmap compares 4000 < 3000, which is false, so the width becomes 750
        // and the height stays 1000.
        if (resource.getProportionY() * cropWidth < resource.getProportionX() * cropHeight) {
            cropHeight = (int) ((float) resource.getProportionY() / resource.getProportionX() * cropWidth);
        } else {
            cropWidth = (int) ((float) resource.getProportionX() / resource.getProportionY() * cropHeight);
        }

        background.setAlreadyUseProportion(resource.isAlreadyUseProportion());
        copy.setBackground(background);
        // An image background turns off both background color flags.
        background.setUseBgColor(false);
        background.setUseDefaultBgColor(false);
        editor.fitPhotoToCanvas(copy, resource.getProportionX(), resource.getProportionY(), cropWidth, cropHeight);

        background.setPath(editor.saveBitmapToFile(bitmap, true, true, false));
        // As an ARGB color int, -1 is opaque white.
        background.setColor(-1);
        background.setProportionX(resource.getProportionX());
        background.setProportionY(resource.getProportionY());

        editor.applyProject(copy, true, true, null, false);
        editor.refreshSticker();
    }
}
