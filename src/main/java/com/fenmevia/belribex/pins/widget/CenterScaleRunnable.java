/*
 * Deferred task that scales the owner's image by its cover-fit scale about the bitmap centre, then
 * moves that point to the view centre.
 */
package com.fenmevia.belribex.pins.widget;

final class CenterScaleRunnable implements Runnable {
    final ZoomImageView owner;

    CenterScaleRunnable(ZoomImageView obj) {
        owner = obj;
    }

    @Override
    public final void run() {
        float initBitmapScale = owner.getInitBitmapScale();
        owner.scaleAtPoint(initBitmapScale, owner.bitmapWidth / 2, owner.bitmapHeight / 2);
    }
}
