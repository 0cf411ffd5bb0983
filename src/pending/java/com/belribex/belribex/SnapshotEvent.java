package com.belribex.belribex;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.belribex.kuafu.jni.Target;

import java.nio.ByteBuffer;

/**
 * Renders outputTarget2 once into the offscreen backgroundTarget3. It optionally copies the pixels
 * into a bitmap cached under cacheKey.
 */
public final class SnapshotEvent implements Runnable {

    final StickerEditor editor;
    final boolean readPixels;
    final String cacheKey;

    public SnapshotEvent(StickerEditor stickerEditor, boolean read, String key) {
        this.editor = stickerEditor;
        this.readPixels = read;
        this.cacheKey = key;
    }

    @Override
    public final void run() {
        if (editor.backgroundTarget3 == null) {
            editor.backgroundTarget3 = new Target("framebuffer_target", editor.targetWidth, editor.targetHeight);
        }

        // Disconnecting first keeps backgroundTarget3 from being added to outputTarget2 twice.
        editor.outputTarget2.disconnectTarget(editor.backgroundTarget3);
        editor.outputTarget2.addTarget(editor.backgroundTarget3);
        editor.glEngine.requestRenderOnCurrentThread(true);
        // glFinish blocks until the render completes, so the target is detached and read only
        // after drawing ends.
        GLES20.glFinish();
        editor.outputTarget2.disconnectTarget(editor.backgroundTarget3);
        editor.backgroundTarget3.disconnect();

        if (readPixels) {
            // Shift binds looser than multiply, so this is (width*height)*4 bytes, one RGBA pixel
            // each. For example, 1080x1920 gives 8,294,400 bytes.
            byte[] data = new byte[editor.targetWidth * editor.targetHeight << 2];
            editor.backgroundTarget3.nativeReadPixels(data);
            if (editor.chainModel != null) {
                editor.chainModel.replaceFramebufferTexture(editor.backgroundTarget3);
            }

            ByteBuffer buffer = ByteBuffer.allocate(editor.targetWidth * editor.targetHeight << 2);
            buffer.put(data);
            buffer.position(0);
            Bitmap bitmap = Bitmap.createBitmap(editor.targetWidth, editor.targetHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            editor.bitmapCache.put(cacheKey, bitmap);

            // Clearing outputPath makes StickerEditor$41 load the texture again from the freshly
            // cached bitmap.
            if (editor.outputPath != null && editor.outputPath.equals(cacheKey)) {
                editor.outputPath = null;
            }
        }
    }
}
