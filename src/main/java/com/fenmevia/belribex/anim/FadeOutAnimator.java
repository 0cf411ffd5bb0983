/*
 * Fades one view to transparent over 200 ms: each frame copies the animated alpha onto the view,
 * hiding it once alpha reaches 0.
 */
package com.fenmevia.belribex.anim;

import android.animation.ValueAnimator;
import android.view.View;

public final class FadeOutAnimator extends ValueAnimator {

    private View view;

    public FadeOutAnimator(View view) {
        this.view = view;
        setDuration(200);
        addUpdateListener(new AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                FadeOutAnimator.this.view.setAlpha(alpha);
                FadeOutAnimator.this.view.setVisibility(alpha == 0.0f ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * A running fade is cancelled and restarted from 1, and a view that is not VISIBLE is skipped.
     */
    public final void fadeOut() {
        if (isStarted()) {
            cancel();
        }
        if (this.view.getVisibility() == View.VISIBLE) {
            setFloatValues(1.0f, 0.0f);
            start();
        }
    }
}
