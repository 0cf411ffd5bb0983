/*
 * Deferred task that stores the owner's current laid-out width and height in viewWidthOnUp and
 * viewHeightOnUp; it is posted 100 ms after a bitmap is set and 100 ms after each finger lift.
 */
package com.fenmevia.belribex.pins.widget;

final class RecordSizeRunnable implements Runnable {
    final ZoomImageView owner;

    RecordSizeRunnable(ZoomImageView obj) {
        this.owner = obj;
    }

    @Override
    public final void run() {
        owner.viewWidthOnUp = owner.getRight() - owner.getLeft();
        owner.viewHeightOnUp = owner.getBottom() - owner.getTop();
        if (owner.debug) {
            String tag = ZoomImageView.TAG;
            new StringBuilder("initActionUpData-mViewWidBgActionUp:").append(owner.viewWidthOnUp).append(",mViewHigBgActionUp:").append(owner.viewHeightOnUp);
        }
    }
}
