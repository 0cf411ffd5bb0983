package com.fenmevia.belribex.edit.cache;

import android.graphics.Bitmap;
import android.util.Pair;

/** Cuts the fully transparent margins off a bitmap. */
public final class BitmapTrimmer {
    private BitmapTrimmer() {
    }

    /**
     * Returns the smallest part holding every non-transparent pixel and its bounds
     * {left, top, right, bottom} (right/bottom exclusive) in the source; (null, empty) when
     * every pixel is transparent.
     */
    public static Pair<Bitmap, int[]> trimTransparent(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((pixels[y * w + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        if (right < 0) return new Pair<>(null, new int[0]);
        Bitmap trimmed = Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
        return new Pair<>(trimmed, new int[]{left, top, right + 1, bottom + 1});
    }
}
