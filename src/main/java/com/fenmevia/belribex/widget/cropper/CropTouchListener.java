/*
 * An abstract touch listener that hands each event to the subclass's processTouch, then lets the
 * crop view check the touch point. Whether the event is consumed depends on the crop view's
 * onTouchEnableDelay, read after that check, and not on what processTouch returns.
 */
package com.fenmevia.belribex.widget.cropper;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public abstract class CropTouchListener implements View.OnTouchListener {
    private CropImageView cropView;
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    protected abstract boolean processTouch(MotionEvent motionEvent);

    public CropTouchListener(CropImageView cropView) {
        this.cropView = cropView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        processTouch(event);
        if (event != null) {
            this.cropView.checkTouchPoint(event.getX(), event.getY());
        }
        // Read after checkTouchPoint, so any change that check makes decides this event.
        boolean isCheck = this.cropView.onTouchEnableDelay;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isCheck:").append(isCheck).append("--x:").append(event.getX()).append("--y:").append(event.getY()).append("\nonTouchEnableDelay:").append(this.cropView.onTouchEnableDelay);
        return isCheck;
    }
}
