/*
 * Runnable that, when run, hands one AdjustmentData to the PhotoFilter's applyAdjustments; a null
 * adjustment leaves every pass strength as it was.
 */
package com.belribex.filter;

import com.belribex.adjust.AdjustmentData;

public final class ApplyAdjustmentsTask implements Runnable {
    final PhotoFilter photoFilter;
    final AdjustmentData adjustment;

    public ApplyAdjustmentsTask(PhotoFilter photoFilter, AdjustmentData adjustment) {
        this.photoFilter = photoFilter;
        this.adjustment = adjustment;
    }

    @Override
    public final void run() {
        photoFilter.applyAdjustments(adjustment);
    }
}
