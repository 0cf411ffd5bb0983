/*
 * Copies adjustTarget's pixels into a new bitmap and hands it to the callback. Every size comes
 * from the photoModel texture, so the target and that texture must match in size. The callback
 * runs on the thread that runs this task, after onTaskEnd.
 */
package com.belribex.belribex;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads adjustTarget into an ARGB_8888 bitmap sized to the photoModel texture and hands it to
 * the callback.
 */
public final class CaptureBitmapTask implements Runnable {
        final StickerEditor editor;
        final StickerEditor.BitmapCallback callback;

        public CaptureBitmapTask(StickerEditor editor, StickerEditor.BitmapCallback callback) {
            this.editor = editor;
            this.callback = callback;
        }

        @Override
        public final void run() {
            if(editor.listener != null) {
                editor.listener.onTaskStart();
            }

            // Four bytes per RGBA pixel
            byte[] pixelBytes = new byte[editor.photoModel.getTextureWidth() * editor.photoModel.getTextureHeight() << 2];
            // Fills the array with four bytes per pixel; for example, a 1080x1920 texture needs
            // 8,294,400 bytes.
            editor.adjustTarget.nativeReadPixels(pixelBytes);
            ByteBuffer buffer = ByteBuffer.allocate(editor.photoModel.getTextureWidth() * editor.photoModel.getTextureHeight() << 2);
            buffer.put(pixelBytes);
            ((Buffer) buffer).position(0);
            // copyPixelsFromBuffer reads from the buffer's position, which is why it was rewound
            // to 0 above.
            Bitmap bitmap = Bitmap.createBitmap(editor.photoModel.getTextureWidth(), editor.photoModel.getTextureHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);

            if(editor.listener != null) {
                editor.listener.onTaskEnd();
            }

            editor.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                }
            });

            // With a null callback the bitmap is still built, but then dropped.
            if(callback != null) {
                callback.onBitmapReady(bitmap);
            }
        }
    }
