/*
 * A pair of callbacks that a sticker passes touch press and release through.
 */
package com.belribex.belribex.view;

import android.view.MotionEvent;

public interface MaskTouchListener {
    void onDown(MaskControllerView view, MotionEvent event);

    void onUp(MaskControllerView view, MotionEvent event);
}
