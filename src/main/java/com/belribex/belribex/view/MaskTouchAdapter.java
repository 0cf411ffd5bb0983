package com.belribex.belribex.view;

import android.view.MotionEvent;

/**
 * 镜像翻转触摸事件回调
 */
public abstract class MaskTouchAdapter implements MaskTouchListener {

    /**
     * The touch event is about to be handled by the sticker.
     */
    @Override
    public final void onDown(MaskControllerView callback, MotionEvent event) {
    }

    /**
     * The touch on sticker event release.
     */
    @Override
    public final void onUp(MaskControllerView callback, MotionEvent event) {
        // On release the current sticker is flipped. The press is ignored, and nothing happens
        // when no sticker is current.
        if (callback.currentSticker != null) {
            callback.flipSticker(callback.currentSticker);
        }
    }


}
