package com.fenmevia.belribex.edit.widget.scaleruler;

/** Callbacks of the rotation ruler (RotateCropFragment). */
public final class RulerCallbacks {
    private RulerCallbacks() {
    }

    public interface Listener {
        /** The drag ended at this angle. */
        void onAngleChanged(float angle);

        /** The ruler is being dragged through this angle. */
        void onAngleMoved(float angle);

        /** A double tap put the ruler back at 0. */
        void onAngleReset();
    }
}
