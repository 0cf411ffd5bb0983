package com.belribex.filter;

/**
 * Sets the LUT image on the render thread; a null payload disables the LUT pass.
 */
public final class PhotoFilter$3 implements Runnable {
    final PhotoFilter photoFilter;
    final byte[] bytes;

    public PhotoFilter$3(PhotoFilter photoFilter, byte[] bytes) {
        this.photoFilter = photoFilter;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        photoFilter.renderer.setLutImage(bytes);
    }
}
