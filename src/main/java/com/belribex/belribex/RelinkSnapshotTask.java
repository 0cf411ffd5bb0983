package com.belribex.belribex;

import android.graphics.Bitmap;

import com.belribex.kuafu.jni.Model;
import com.belribex.kuafu.jni.TextureConfig;

/**
 * Reconnects screenTarget: detaches it from outputTarget and clips it to currentBounds. It
 * then feeds chainModel into it and renders on the calling thread.
 */
public final class RelinkSnapshotTask implements Runnable {

    final StickerEditor editor;

    public RelinkSnapshotTask(StickerEditor stickerEditor) {
        this.editor = stickerEditor;
    }

    @Override
    public final void run() {
        editor.outputTarget.disconnectTarget(editor.screenTarget);
        editor.screenTarget.disconnect();
        editor.screenTarget.enableScissor(
                editor.currentBounds[0],
                editor.currentBounds[1],
                editor.currentBounds[2],
                editor.currentBounds[3]
        );

        // chainModel is built once, with a 1x1 ALPHA_8 placeholder texture until a snapshot
        // texture is set.
        if (editor.chainModel == null) {
            int contentW = editor.canvasWidth;
            int contentH = editor.canvasHeight;
            float scaleX = 1.0f;
            float aspectX;
            float aspectY;
            // contentW and contentH equal the canvas size, so both products are equal and the else
            // branch runs. For a 1080x1920 canvas: aspectX 0.5625, scaleX ≈1.778, giving matrix
            // scales x 1.0 and y ≈1.778.
            if (editor.canvasHeight * contentW > editor.canvasWidth * contentH) {
                aspectY = (float) contentH / (float) contentW;
                aspectX = 1.0f;
            } else {
                aspectX = (float) contentW / (float) contentH;
                aspectY = 1.0f;
                scaleX = editor.canvasHeight * 1.0f / (float) editor.canvasWidth;
            }
            Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            TextureConfig texConfig = new TextureConfig();
            editor.chainModel = new Model(placeholder, texConfig).setMatrix(new float[]{
                    aspectX * scaleX, 0f, 0f, 0f,
                    0f, scaleX * aspectY, 0f, 0f,
                    0f, 0f, 1f, 0f,
                    0f, 0f, 0f, 1f
            });
        }

        // The texture is swapped only when snapshotKey differs from the last recorded key and
        // snapshotTarget exists. A cache miss still records the key and keeps the old texture.
        if (editor.outputPath == null || !editor.outputPath.equals(editor.snapshotKey)) {
            editor.outputPath = editor.snapshotKey;
            if (editor.snapshotTarget != null) {
                Bitmap snapshot = editor.bitmapCache.get(editor.snapshotKey);
                if (snapshot != null) {
                    editor.chainModel.setTexture(snapshot);
                }
            }
        }

        editor.glEngine.addModel(editor.chainModel);
        editor.chainModel.addTarget(editor.screenTarget);
        editor.glEngine.requestRenderOnCurrentThread();
    }
}
