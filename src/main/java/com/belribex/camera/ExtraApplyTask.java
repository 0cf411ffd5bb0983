/*
 * Runnable that loads a filter package's LUT and scale-blend images, sets both intensities to the
 * package ratio, then applies the adjustment values; a null package clears both effects and zeroes
 * their intensity.
 */
package com.belribex.camera;

import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;

final class ExtraApplyTask implements Runnable {
    final CameraFilter filter;
    final ExtraData extra;
    final AdjustmentData data;

    ExtraApplyTask(CameraFilter filter, ExtraData extra, AdjustmentData data) {
        this.filter = filter;
        this.extra = extra;
        this.data = data;
    }

    @Override
    public final void run() {
        if (extra != null) {
            filter.loadLutBitmap(extra.payload);
            filter.loadScaleBlendBitmap(extra.thumbnail, extra.sourceName, extra.targetName);
            float ratio = extra.ratio;
            // Intensities are written only when both programs exist, that is, when the filter type
            // contained "filter".
            if (filter.lutFilter != null && filter.scaleBlendFilter != null) {
                filter.lutFilter.intensity = ratio;
                filter.scaleBlendFilter.intensity = ratio;
            }
        } else {
            filter.loadLutBitmap((byte[]) null);
            filter.loadScaleBlendBitmap((byte[]) null, (String) null, (String) null);
            if (filter.lutFilter != null && filter.scaleBlendFilter != null) {
                filter.lutFilter.intensity = 0.0F;
                filter.scaleBlendFilter.intensity = 0.0F;
            }
        }
        // Adjustments are applied in both branches.
        filter.applyParams(data);
    }
}
