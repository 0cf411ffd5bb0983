package com.belribex.belribex;

import android.graphics.Bitmap;

/**
 * Commits any pending edit and reads the framebuffer, then drops the temporary snapshot. The
 * bitmap is handed to the listener on the UI thread.
 */
public final class RenderEvent implements Runnable {

    final StickerEditor editor;

    public RenderEvent(StickerEditor stickerEditor) {
        this.editor = stickerEditor;
    }

    @Override
    public final void run() {
        if (editor.listener != null) {
            editor.listener.commitEdit();
        }

        final Bitmap bitmap = editor.readFramebuffer(true, 0, 0);
        editor.bitmapCache.remove("snapshot_key_temp");

        editor.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The listener is checked again on the UI thread, since it may be cleared before
                // this runs.
                if (editor.listener != null) {
                    editor.listener.notifyChanged();
                    editor.listener.showBitmap(bitmap);
                }
            }
        });
    }
}
