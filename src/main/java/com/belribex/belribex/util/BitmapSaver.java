/*
 * Writes a Bitmap to a path as JPEG, PNG or WEBP, each with a fixed quality.
 */
package com.belribex.belribex.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

public final class BitmapSaver {

    public static int MAX_WIDTH = 200;
    public static int MAX_HEIGHT = 200;
    public static int ALIGN = 8;

    /**
     * Quality is 90 for JPEG, 100 for PNG and 75 for WEBP, and any other format leaves an empty
     * file. Errors are swallowed, so getting the path back does not prove the write happened.
     */
    public static String saveBitmap(Bitmap bitmap, String str, Bitmap.CompressFormat compressFormat) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(str)) {
            if (compressFormat == Bitmap.CompressFormat.JPEG) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            } else if (compressFormat == Bitmap.CompressFormat.PNG) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } else if (compressFormat == Bitmap.CompressFormat.WEBP) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 75, fileOutputStream);
            }
        } catch (Exception ignored) {
        }
        return str;
    }

}
