/*
 * Loads an image through Glide as a Bitmap, writes it as a JPEG to directory/fileName, asks the
 * media scanner to index the file and reports the result to the callback. run blocks on the Glide
 * future, so it belongs on a background thread, and the callback runs on that same thread.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaveTask implements Runnable {
    private Context context;
    private String directory;
    private String fileName;
    private File outputFile;
    private boolean saved;
    private ImageSaveTask.Callback callback;
    private String url;

    public ImageSaveTask(Context context, String url, String directory, String fileName, ImageSaveTask.Callback callback) {
        this.context = context;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;

        try {
            bitmap = ((GlideRequests) Glide.with(context)).asBitmap().load(url).submit().get();
            if (bitmap != null) {
                this.saveBitmap(context, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                // Success needs a loaded bitmap, a true compress result and an existing file.
                // Checking bitmap first keeps outputFile, which is set only inside saveBitmap,
                // from being read while null.
                if (bitmap != null && saved && outputFile.exists()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

        }

    }

    private void saveBitmap(Context context, Bitmap bitmap) {
        this.outputFile = new File(this.directory, this.fileName);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(this.outputFile);
            // Quality 100 is the highest JPEG setting; saved takes the compress result only after
            // flush succeeds.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            saved = compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close may leave the file incomplete, so the save counts as failed.
                    saved = false;
                    e.printStackTrace();
                }
            }

        }

        // Ask the media scanner to index the saved file
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(this.outputFile.getPath()))));
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
