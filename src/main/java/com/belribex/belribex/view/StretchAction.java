package com.belribex.belribex.view;

import android.view.MotionEvent;

/**
 * Drag handler of the corner icons of MaskControllerView: the scale icon scales and rotates the
 * current sticker, the two stretch icons scale it along one side (0 = x, 1 = y, 2 = both).
 */
public final class StretchAction implements MaskTouchListener {
    private final int scaleDirection;
    private final boolean rotate;

    public StretchAction(int scaleDirection, boolean rotate) {
        this.scaleDirection = scaleDirection;
        this.rotate = rotate;
    }

    /** Called on every move while the icon is held. */
    @Override
    public void onDown(MaskControllerView view, MotionEvent event) {
        view.transformSticker(view.getCurrentSticker(), event, rotate, true, scaleDirection);
    }

    @Override
    public void onUp(MaskControllerView view, MotionEvent event) {
    }
}
