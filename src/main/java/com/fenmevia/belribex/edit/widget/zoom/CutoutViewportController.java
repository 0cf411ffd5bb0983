/*
 * Moves a target view out of the way of touches on a CutoutView. The constructor registers a touch
 * callback, and only when both views are non-null. While a touch lies in a zone around the
 * target's top-left corner, the target is shifted to the mirrored spot on the right, and it is
 * shifted back once the touch leaves that zone. Down shifts only when enabled is true, while move,
 * up and cancel act on every event. Up hides the target and resets it to home; cancel makes it
 * visible again.
 */
package com.fenmevia.belribex.edit.widget.zoom;

import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.edit.widget.CutoutView;

public final class CutoutViewportController {
    View target;
    CutoutView cutoutView;
    /**
     * Checked only in onTouchDown; move, up and cancel ignore it.
     */
    boolean enabled = false;
    /**
     * True while the target sits at translation 0; onTouchMove uses it to decide whether to shift
     * out or come back.
     */
    boolean atHome = true;

    public CutoutViewportController(CutoutView cutout, View targetView) {
        this.cutoutView = cutout;
        this.target = targetView;

        if (this.cutoutView != null && this.target != null) {
            // Moves the target to the opposite side while the touch point is over its area.
            this.cutoutView.setTouchCallback(new CutoutView.TouchCallback() {
                @Override
                public final void onTouchDown(float x, float y) {
                    if (enabled) {
                        float targetWidth = target.getWidth();
                        float targetHeight = target.getHeight();
                        // The cast requires margin layout params, or it throws ClassCastException.
                        // With a margin of 16 and a 100x100 target, the zone is x <= 146 and y <
                        // 146, because the left margin serves as the offset on both axes.
                        float targetPaddingLeft = ((ViewGroup.MarginLayoutParams)target.getLayoutParams()).leftMargin;
                        if (x <= targetPaddingLeft + targetWidth * 1.3f && y < targetPaddingLeft + targetHeight * 1.3f) {
                            atHome = false;
                            // Mirrors the margin to the right side: in a 1080-wide cutout, 1080 -
                            // 100 - 32 = 948 moves the left edge from 16 to 964, which leaves 16
                            // at the right edge.
                            target.setTranslationX(cutoutView.getWidth() - targetWidth - targetPaddingLeft * 2);
                        }
                    }
                }

                @Override
                public final void onTouchMove(float x, float y) {
                    float targetWidth = target.getWidth();
                    float targetHeight = target.getHeight();
                    float targetPaddingLeft = ((ViewGroup.MarginLayoutParams)target.getLayoutParams()).leftMargin;
                    // From home, entering the zone shifts the target away; once away, leaving the
                    // zone brings it back, so the target flips only when the zone boundary is
                    // crossed.
                    if (atHome) {
                        if (x <= targetPaddingLeft + targetWidth * 1.3f && y < targetPaddingLeft + targetHeight * 1.3f) {
                            atHome = false;
                            target.setTranslationX(cutoutView.getWidth() - targetWidth - targetPaddingLeft * 2);
                        }
                    } else if (!(x <= targetPaddingLeft + targetWidth * 1.3f && y < targetPaddingLeft + targetHeight * 1.3f)) {
                        atHome = true;
                        target.setTranslationX(0);
                    }
                }

                @Override
                public final void onTouchUp() {
                    target.setVisibility(View.INVISIBLE);
                    atHome = true;
                    target.setTranslationX(0);
                }

                @Override
                public final void onTouchCancel() {
                    target.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
