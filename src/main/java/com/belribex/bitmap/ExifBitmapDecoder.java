package com.belribex.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is Exif decoder
 */

public final class ExifBitmapDecoder {
    /**
     * Decode and rotate Bitmap from the giving image path.
     *
     * @param filePath Image path to decode.
     * @param options the options passed to decoder
     * @return the decoded bitmap, or null if the image could not be decode.
     */
    public static Bitmap decodeFile(String filePath, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            File file  = new File(filePath);
            is = new BufferedInputStream(new FileInputStream(file));
            // The mark lets the stream rewind after EXIF parsing. If the reader consumes more than
            // 81920 bytes, reset throws, and the method returns null.
            is.mark(81920);
            int orientation = new ExifReader(is).getOrientation();
            is.reset();
            Bitmap decodedBitmap = BitmapFactory.decodeStream(is, null, options);
            if (decodedBitmap != null) {
                bitmap = applyOrientation(decodedBitmap, orientation);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }

        return bitmap;
    }

    /**
     * Apply orientation to bitmap.
     *
     * @param bitmap the bitmap
     * @param orientation the orientation
     * @return the applied bitmap
     */
    public static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        // These are the standard EXIF orientation values. Mirrored and unknown values return the
        // bitmap unchanged.
        switch (orientation) {
            case 1:
                bitmap = rotate(bitmap, 0);
                break;
            case 3:
                bitmap = rotate(bitmap, 180);
                break;
            case 6:
                bitmap = rotate(bitmap, 90);
                break;
            case 8:
                bitmap = rotate(bitmap, 270);
                break;
            default:
                break;
        }

        return bitmap;
    }

    private static Bitmap rotate(Bitmap bitmap, float degree) {
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // This creates a new bitmap with width and height swapped for 90 and 270 degrees.
            // Filtering is on, which smooths the result.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Read orientation value form Exif
     * @param filePath file to check
     * @return the giving file orientation
     */
    public static int readOrientation(String filePath) {
        InputStream is = null;
        try {
            File file  = new File(filePath);
            is = new BufferedInputStream(new FileInputStream(file));
            is.mark(81920);
            return new ExifReader(is).getOrientation();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        // If the file cannot be opened or read, 1 is returned, which leaves the image unrotated.
        return 1;
    }

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
