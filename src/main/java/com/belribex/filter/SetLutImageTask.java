/*
 * Runnable that, when run, passes LUT image bytes to the renderer's setLutImage; null bytes turn
 * the LUT pass off.
 */
package com.belribex.filter;

public final class SetLutImageTask implements Runnable {
    final PhotoFilter photoFilter;
    final byte[] bytes;

    public SetLutImageTask(PhotoFilter photoFilter, byte[] bytes) {
        this.photoFilter = photoFilter;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        photoFilter.renderer.setLutImage(bytes);
    }
}
