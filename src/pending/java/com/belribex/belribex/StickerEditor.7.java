package com.belribex.belribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.belribex.kuafu.jni.GLEngine;
import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.Target;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.SvgResource;
import com.belribex.belribex.model.TextResource;
import com.belribex.belribex.util.FileCopier;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.EraserView;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.StyleTextElement;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

public final class StickerEditor {

    public Activity activity;
    EditCallback listener;

    public EraserView eraserView;
    public EraserView stickerEraserView;
    public MaskControllerView maskController;

    public GLEngine glEngine;

    Bitmap backgroundBitmap;
    public ProjectTemplate project;

    String outputPath = null;
    int canvasWidth = 0;
    int canvasHeight = 0;
    int targetWidth = 0;
    int targetHeight = 0;
    int[] cropRect = new int[4];
    Target framebufferTarget;
    Target backgroundLutTarget;
    Target outputTarget;
    Model photoModel;
    boolean borderEnabled;

    final Bitmap readFramebuffer(boolean crop, int width, int height) {
        // Both buffers are sized from targetWidth and targetHeight at 4 bytes per ARGB_8888 pixel,
        // whatever width and height are passed. A 1080x1920 target needs 8,294,400 bytes.
        byte[] pixels = new byte[((targetWidth * targetHeight) << 2)];
        framebufferTarget.nativeReadPixels(pixels, width, height);
        ByteBuffer buffer = ByteBuffer.allocate((targetWidth * targetHeight) << 2);
        buffer.put(pixels);
        buffer.position(0);
        Bitmap rawBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        rawBitmap.copyPixelsFromBuffer(buffer);
        Bitmap rotatedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);
        // GL rows are read bottom-up, so flip vertically
        Matrix matrix = new Matrix();
        // The pivot at the centre maps row y to targetHeight - y, so the flipped image stays
        // inside the bitmap instead of landing above it.
        matrix.preScale(1.0f, -1.0f, ((float) targetWidth) / 2.0f, ((float) targetHeight) / 2.0f);
        canvas.drawBitmap(rawBitmap, matrix, null);
        if (crop) {
            // cropRect is x, y, width, height with y measured from the bottom, as GL reads it.
            // After the flip the top edge is targetHeight - y - height: with targetHeight 1000, y
            // 100 and height 600, the top is 300.
            rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, cropRect[0], (targetHeight - cropRect[1]) - cropRect[3], cropRect[2], cropRect[3]);
        } else {
            // fill the areas outside the crop rectangle with the background color
            Paint paint = new Paint();
            if (this.listener != null) {
                float[] rgba = this.listener.getMatrix();
                // getMatrix gives red, green, blue and alpha as floats from 0 to 1, while
                // Color.argb takes alpha first. Values are truncated, so 0.5 becomes 127.
                paint.setColor(Color.argb((int) (rgba[3] * 255.0f), (int) (rgba[0] * 255.0f), (int) (rgba[1] * 255.0f), (int) (rgba[2] * 255.0f)));
            } else {
                paint.setColor(Color.BLACK);
            }
            // Only one pair of bars is drawn. A positive x gives left and right bars as tall as
            // the crop. Otherwise a positive y gives top and bottom bars as wide as the crop.
            if (cropRect[0] > 0) {
                canvas.drawRect(new RectF(0.0f, 0.0f, cropRect[0], cropRect[3]), paint);
                canvas.drawRect(new RectF(cropRect[0] + cropRect[2], 0.0f, (float) targetWidth, cropRect[3]), paint);
            } else if (cropRect[1] > 0) {
                canvas.drawRect(new RectF(0.0f, 0.0f, cropRect[2], cropRect[1]), paint);
                canvas.drawRect(new RectF(0.0f, cropRect[1] + cropRect[3], cropRect[2], targetHeight), paint);
            }
        }
        return rotatedBitmap;
    }

    public final void exportProject() {
        // Export is ignored while a mask operation is in progress.
        if (maskController.operationStarted) {
            return;
        }
        if (this.listener != null) {
            // Pending edits are committed before the render is queued, so the export includes
            // them.
            this.listener.commitEdit();
        }
        // GL calls must run on the thread that owns the context, so the render and readback are
        // queued to the engine.
        this.glEngine.queueEvent(new Runnable() {
            public final void run() {
                if (StickerEditor.this.framebufferTarget == null) {
                    StickerEditor.this.framebufferTarget = new Target("framebuffer_target", StickerEditor.this.targetWidth, StickerEditor.this.targetHeight);
                }
                // Disconnecting first keeps the framebuffer target from being attached twice if an
                // earlier export left it connected.
                StickerEditor.this.outputTarget.disconnectTarget(StickerEditor.this.framebufferTarget);
                StickerEditor.this.outputTarget.addTarget(StickerEditor.this.framebufferTarget);
                // a visible placeholder photo is hidden while rendering the export
                boolean hidePlaceholder = (StickerEditor.this.project.getPhoto() == null || !StickerEditor.this.project.getPhoto().isPlaceholder() || !StickerEditor.this.project.getPhoto().isVisible() || StickerEditor.this.photoModel == null) ? false : true;
                if (hidePlaceholder) {
                    StickerEditor.this.photoModel.disable(0);
                }
                StickerEditor.this.glEngine.requestRenderOnCurrentThread(true);
                // glFinish blocks until the render has finished, so the pixels read below hold the
                // complete frame.
                GLES20.glFinish();
                // This uses the same condition as the hide and runs after glFinish, so the
                // captured frame is not affected.
                if (hidePlaceholder) {
                    StickerEditor.this.photoModel.disable(1);
                }
                // The target is detached again after the capture, so later preview renders do not
                // draw into it.
                StickerEditor.this.outputTarget.disconnectTarget(StickerEditor.this.framebufferTarget);
                StickerEditor.this.framebufferTarget.disconnect();
                Bitmap bitmap = StickerEditor.this.readFramebuffer(true, StickerEditor.this.targetWidth, StickerEditor.this.targetHeight);
                final String savedPath = StickerEditor.this.saveBitmapToFile(bitmap, false, true, true);
                // Copying project files can be slow, so it runs on a new thread rather than the GL
                // thread. The current key is used as the export directory.
                new Thread(new Runnable() {
                    public final void run() {
                        final String currentKey = StickerEditor.this.listener.getCurrentKey();
                        final ProjectTemplate exported = StickerEditor.this.prepareProjectExport(currentKey, true);
                        if (StickerEditor.this.listener != null) {
                            StickerEditor.this.listener.notifyChanged();
                            if (StickerEditor.this.activity != null) {
                                // The layer path is updated on the UI thread, and only when an
                                // activity is attached.
                                StickerEditor.this.activity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        StickerEditor.this.listener.updateLayerPath(exported, currentKey, savedPath);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }, true);
    }

    /**
     * The source and destination fields get the same app version, workspace version and platform.
     */
    private ProjectTemplate createBaseProject() {
        ProjectTemplate projectTemplate = new ProjectTemplate();
        String appVersion = ProjectBuilder.getAppVersion(this.activity);
        projectTemplate.setSrcAppVersion(appVersion);
        projectTemplate.setDstAppVersion(appVersion);
        projectTemplate.setSrcWorkspaceVersion("1");
        projectTemplate.setDstWorkspaceVersion("1");
        projectTemplate.setSrcPlatform("Android");
        projectTemplate.setDstPlatform("Android");
        return projectTemplate;
    }

    /**
     * This returns null when there is no listener or project. Every layer removed for being hidden
     * is dropped from both its own list and layerKeyList, so the two stay consistent. With
     * copyFiles set, each referenced file is copied into dirPath under a System.nanoTime() name,
     * and the stored path becomes that bare name, relative to dirPath.
     */
    public final ProjectTemplate prepareProjectExport(String dirPath, boolean copyFiles) {
        if (this.listener == null) {
            return null;
        }
        if (this.project == null) {
            return null;
        }
        ProjectTemplate source = this.project;
        int templateHeight;
        int bitmapWidth;
        int bitmapHeight;
        float scaleX;
        float scaleY;
        String fileName;
        ProjectTemplate exported = new ProjectTemplate(source, ProjectBuilder.getAppVersion(this.activity));
        new File(dirPath).mkdirs();
        int templateWidth = this.canvasWidth;
        templateHeight = this.canvasHeight;
        BackgroundResource background = exported.getBackground();
        if (background != null) {
            if (copyFiles) {
                fileName = String.valueOf(System.nanoTime());
                FileCopier.copyFile(this.activity, background.getPath(), dirPath + File.separator + fileName);
                background.setPath(fileName);
            }
            // fit the background bitmap inside the canvas
            bitmapWidth = this.backgroundBitmap.getWidth();
            bitmapHeight = this.backgroundBitmap.getHeight();
            scaleX = ((float) this.canvasWidth) / ((float) bitmapWidth);
            scaleY = ((float) this.canvasHeight) / ((float) bitmapHeight);
            if (scaleX > scaleY) {
                templateHeight = (int) (((float) bitmapHeight) * scaleY);
                templateWidth = (int) (((float) bitmapWidth) * scaleY);
            } else {
                templateHeight = (int) (((float) bitmapHeight) * scaleX);
                templateWidth = (int) (((float) bitmapWidth) * scaleX);
            }
        }
        exported.setTemplateWidth(templateWidth);
        exported.setTemplateHeight(templateHeight);
        exported.setScreenWidth(this.canvasWidth);
        exported.setScreenHeight(this.canvasHeight);
        List<String> layerKeyList = exported.getLayerKeyList();
        PhotoLayer photo = exported.getPhoto();
        if (photo != null) {
            if (!photo.isVisible() || photo.isPlaceholder()) {
                exported.setPhoto(null);
                // The photo and border mask use the fixed keys "photo" and "border_mask" in
                // layerKeyList.
                layerKeyList.remove("photo");
            } else if (copyFiles) {
                photo.setPath(String.valueOf(System.nanoTime()));
            }
        }
        LutResource globalFilter = exported.getGlobalFilter();
        if (!(globalFilter == null || !copyFiles || globalFilter.getLutPath() == null)) {
            // The "_1" and "_2" suffixes keep the LUT and blend file names apart even if nanoTime
            // returns the same value twice in a row.
            fileName = String.valueOf(System.nanoTime()).concat("_1");
            FileCopier.copyFile(this.activity, globalFilter.getLutPath(), dirPath + File.separator + fileName);
            globalFilter.setLutPath(fileName);
        }
        if (!(globalFilter == null || !copyFiles || globalFilter.getBlendPath() == null)) {
            fileName = String.valueOf(System.nanoTime()).concat("_2");
            FileCopier.copyFile(this.activity, globalFilter.getBlendPath(), dirPath + File.separator + fileName);
            globalFilter.setBlendPath(fileName);
        }
        List<StickerLayer> stickerList = exported.getStickerList();
        if (!stickerList.isEmpty()) {
            Iterator<StickerLayer> it = stickerList.iterator();
            while (it.hasNext()) {
                StickerLayer stickerLayer = it.next();
                if (stickerLayer != null) {
                    if (!stickerLayer.isVisible()) {
                        layerKeyList.remove(stickerLayer.getKey());
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // Null entries are left in the list.
                        it.remove();
                    } else if (copyFiles) {
                        fileName = String.valueOf(System.nanoTime());
                        FileCopier.copyFile(this.activity, stickerLayer.getPath(), dirPath + File.separator + fileName);
                        stickerLayer.setPath(fileName);
                    }
                }
            }
        }
        List<StyleTextLayer> styleTextList = exported.getStyleTextList();
        if (!styleTextList.isEmpty()) {
            Iterator<StyleTextLayer> it2 = styleTextList.iterator();
            while (it2.hasNext()) {
                StyleTextLayer styleTextLayer = it2.next();
                if (styleTextLayer != null) {
                    if (!styleTextLayer.isVisible()) {
                        layerKeyList.remove(styleTextLayer.getKey());
                        it2.remove();
                    } else if (copyFiles) {
                        fileName = String.valueOf(System.nanoTime());
                        FileCopier.copyFile(this.activity, styleTextLayer.getPath(), dirPath + File.separator + fileName);
                        styleTextLayer.setPath(fileName);
                        fileName = String.valueOf(System.nanoTime());
                        FileCopier.copyFile(this.activity, ((StyleTextElement) styleTextLayer.getElement()).bgPath, dirPath + File.separator + fileName);
                        styleTextLayer.setBgPath(fileName);
                        // The config copy keeps a .json extension, and the font path is cleared
                        // from the exported layer.
                        String configName = String.valueOf(System.nanoTime()).concat(".json");
                        FileCopier.copyFile(this.activity, ((StyleTextElement) styleTextLayer.getElement()).configPath, dirPath + File.separator + configName);
                        styleTextLayer.setConfigJsonPath(configName);
                        styleTextLayer.setFontPath(null);
                    }
                }
            }
        }
        List<TextResource> customTextList = exported.getCustomTextList();
        if (!customTextList.isEmpty()) {
            Iterator<TextResource> it3 = customTextList.iterator();
            while (it3.hasNext()) {
                TextResource textResource = it3.next();
                if (textResource != null) {
                    if (!textResource.isVisible()) {
                        layerKeyList.remove(textResource.getKey());
                        it3.remove();
                    } else if (copyFiles) {
                        fileName = String.valueOf(System.nanoTime());
                        FileCopier.copyFile(this.activity, textResource.getPath(), dirPath + File.separator + fileName);
                        textResource.setPath(fileName);
                        textResource.setFontPath(null);
                    }
                }
            }
        }
        SvgResource borderMask = exported.getBorderMask();
        if (borderMask != null) {
            if (!borderMask.isVisible()) {
                layerKeyList.remove("border_mask");
                exported.setBorderMask(null);
            } else if (copyFiles) {
                fileName = String.valueOf(System.nanoTime());
                FileCopier.copyFile(this.activity, borderMask.getSvgPath(), dirPath + File.separator + fileName);
                borderMask.setSvgPath(fileName);
            }
        }
        List<ColorResource> colorLayerList = exported.getColorLayerList();
        if (!colorLayerList.isEmpty()) {
            Iterator<ColorResource> it4 = colorLayerList.iterator();
            while (it4.hasNext()) {
                ColorResource colorResource = it4.next();
                // Colour layers have no files to copy, so only the hidden ones are removed.
                if (colorResource != null && !colorResource.isVisible()) {
                    layerKeyList.remove(colorResource.getKey());
                    it4.remove();
                }
            }
        }
        return exported;
    }
}
