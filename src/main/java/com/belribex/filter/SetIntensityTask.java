package com.belribex.filter;

/**
 * Sets the LUT and scale-blend strength, each only when it exists. It never enables a pass,
 * so a pass without an image stays off.
 */
public final class SetIntensityTask implements Runnable {
    final PhotoFilter photoFilter;
    final float intensity;

    public SetIntensityTask(PhotoFilter photoFilter, float intensity) {
        this.photoFilter = photoFilter;
        this.intensity = intensity;
    }

    @Override
    public final void run() {
        PhotoFilter.FilterRenderer filterRenderer = photoFilter.renderer;
        if (filterRenderer.lutFilter != null) {
            filterRenderer.lutFilter.intensity = intensity;
        }
        if (filterRenderer.scaleBlendFilter != null) {
            filterRenderer.scaleBlendFilter.intensity = intensity;
        }
    }
}
