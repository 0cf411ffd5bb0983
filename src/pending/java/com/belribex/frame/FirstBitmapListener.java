/*
 * FrameExtractor.extractBitmap gives this listener a fresh one-slot array, the first non-null
 * bitmap is kept there, and extractBitmap returns that slot once decoding is done.
 */
package com.belribex.frame;

import android.graphics.Bitmap;

final class FirstBitmapListener implements FrameExtractor.OnBitmapReady {
    final FrameExtractor extractor;
    final Bitmap[] bitmaps;

    FirstBitmapListener(FrameExtractor extractor, Bitmap[] bitmaps) {
        this.extractor = extractor;
        this.bitmaps = bitmaps;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        if (this.bitmaps[0] == null) {
            this.bitmaps[0] = bitmap;
            return;
        }
    }
}
