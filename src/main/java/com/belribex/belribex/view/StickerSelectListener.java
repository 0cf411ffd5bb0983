package com.belribex.belribex.view;

import android.view.MotionEvent;

public final class StickerSelectListener implements MaskTouchListener {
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
        // The release removes whichever sticker is current in the controller, not necessarily the
        // one touched.
        callback.removeSticker(callback.getCurrentSticker());
    }
}
