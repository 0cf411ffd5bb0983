/*
 * Stores the first non-null bitmap passed to onBitmapReady in slot 0 of a caller-supplied array
 * and drops later ones; a null argument leaves the slot open for the next bitmap.
 */
package com.belribex.frame;

import android.graphics.Bitmap;

public final class FirstBitmapCollector implements FrameExtractor.OnBitmapReady {
    final FrameExtractor extractor;
    final Bitmap[] bitmaps;

    public FirstBitmapCollector(FrameExtractor extractor, Bitmap[] bitmaps) {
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
