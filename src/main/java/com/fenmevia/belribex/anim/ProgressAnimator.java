/*
 * Runs a 250 ms value animation and passes each frame's value to a ProgressListener. Callers set
 * the range with setFloatValues before start, because every frame casts the value to Float.
 */
package com.fenmevia.belribex.anim;

import android.animation.ValueAnimator;

public final class ProgressAnimator extends ValueAnimator {
    private ProgressListener listener;

    public interface ProgressListener {
        void onProgress(float value);
    }

    public ProgressAnimator(ProgressListener listener) {
        this.listener = listener;
        setDuration(250);
        addUpdateListener(new AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                // With a null listener, frames still run but nothing is passed on.
                if (ProgressAnimator.this.listener != null) {
                    float value = (Float) animation.getAnimatedValue();
                    ProgressAnimator.this.listener.onProgress(value);
                }
            }
        });
    }
}
