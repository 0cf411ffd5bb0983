/*
 * Runnable that, when run, passes image bytes and two names to the renderer's setScaleBlendImage.
 * Null bytes turn that pass off; otherwise the image is uploaded and sized to the current view.
 */
package com.belribex.filter;

public final class SetScaleBlendImageTask implements Runnable {
    final PhotoFilter photoFilter;
    final byte[] bytes;
    final String scaleName;
    final String blendName;

    public SetScaleBlendImageTask(PhotoFilter photoFilter, byte[] bytes, String scaleName, String blendName) {
        this.photoFilter = photoFilter;
        this.bytes = bytes;
        this.scaleName = scaleName;
        this.blendName = blendName;
    }

    @Override
    public final void run() {
        photoFilter.renderer.setScaleBlendImage(bytes, scaleName, blendName);
    }
}
