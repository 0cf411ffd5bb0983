package com.belribex.commons.util;

import android.graphics.BitmapFactory;

public final class ImageUtil {
    private ImageUtil() {
    }

    /** Options holding only the image's size (inJustDecodeBounds stays true). */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Power-of-two sample size for a square target of size pixels; see the five-argument form. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int size, boolean allowLossCompression) {
        return calculateInSampleSize(options.outWidth, options.outHeight, size, size, allowLossCompression);
    }

    /**
     * Power-of-two sample size. Without loss the sampled image stays at least reqWidth x reqHeight;
     * with loss allowed it is sampled until it fits within reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight, boolean allowLossCompression) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        if (allowLossCompression) {
            while (width / sample > reqWidth || height / sample > reqHeight) {
                sample *= 2;
            }
        } else {
            while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }
}
