/*
 * Runnable that sets one shared strength on both the LUT and the scale-blend program; it does
 * nothing unless both were built.
 */
package com.belribex.camera;

final class IntensityUpdateTask implements Runnable {
    final CameraFilter filter;
    final float intensity;

    IntensityUpdateTask(CameraFilter filter, float intensity) {
        this.filter = filter;
        this.intensity = intensity;
    }

    @Override
    public final void run() {
        if (filter.lutFilter != null && filter.scaleBlendFilter != null) {
            filter.lutFilter.intensity = intensity;
            filter.scaleBlendFilter.intensity = intensity;
        }
    }
}
