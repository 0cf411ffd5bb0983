/*
 * Runnable that passes its stored adjustment values to the filter's applyParams when it runs; null
 * data changes nothing.
 */
package com.belribex.camera;

import com.belribex.adjust.AdjustmentData;

final class AdjustApplyTask implements Runnable {
    final CameraFilter filter;
    final AdjustmentData data;

    AdjustApplyTask(CameraFilter filter, AdjustmentData data) {
        this.filter = filter;
        this.data = data;
    }

    @Override
    public final void run() {
        filter.applyParams(data);
    }
}
