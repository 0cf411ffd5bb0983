/*
 * Runs 300 ms tweens of translation and scale on a ValueAnimator supplied by the caller and
 * reports each frame through TransformListener. Both methods load the animator with five named
 * float holders and add an update listener that reads them back by name. animateTransform also
 * starts the animator, while animateTransformNoRotation only configures it, so its caller must
 * call start. TransformState is a copyable record of translation, scale and angle.
 */
package com.fenmevia.belribex.edit.widget.zoom;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

public final class ZoomAnimator {
    public static final class TransformState implements Cloneable {
        public float translateX;
        public float translateY;
        public float scaleX = 1f;
        public float scaleY = 1f;
        private float angle;

        /**
         * Returns a new instance with all five fields copied; callers must cast the Object result.
         */
        @Override
        public Object clone() {
            TransformState s = new TransformState();
            s.translateX = this.translateX;
            s.translateY = this.translateY;
            s.angle = this.angle;
            s.scaleX = this.scaleX;
            s.scaleY = this.scaleY;

            return s;
        }
    }

    /**
     * The angle runs from fromAngle down to 0, while translation and scale run between their from
     * and to values.
     */
    public static void animateTransform(ValueAnimator animator, float fromX, float toX, float fromY, float toY, float fromAngle, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, final TransformListener listener) {
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("transX", fromX, toX);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("transY", fromY, toY);
        PropertyValuesHolder angle = PropertyValuesHolder.ofFloat("angle", fromAngle, 0);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY);

        animator.setDuration(300);
        // setValues replaces any holders already on the animator, so the names read in the
        // listener must match the ones given here.
        animator.setValues(transX, transY, angle, scaleX, scaleY);
        // addUpdateListener adds to the listeners already registered on this animator rather than
        // replacing them.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
        // A null listener is allowed; the animation still runs but reports nothing.
        if (listener != null) {
                // Each value is fetched by its holder name and unboxed from Float.
                float transX = (Float) animation.getAnimatedValue("transX");
                float transY = (Float) animation.getAnimatedValue("transY");
                float angle = (Float) animation.getAnimatedValue("angle");
                float scaleX = (Float) animation.getAnimatedValue("scaleX");
                float scaleY = (Float) animation.getAnimatedValue("scaleY");

                listener.onTransform(transX, transY, scaleX, scaleY);
        }
            }
        });
        animator.start();
    }

    /**
     * Behaves like animateTransform with the angle held at 0, except that the animator is not
     * started here.
     */
    public static void animateTransformNoRotation(ValueAnimator animator, float fromX, float toX, float fromY, float toY, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, final TransformListener listener) {
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("transX", fromX, toX);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("transY", fromY, toY);
        // The angle holder is kept so the animator carries the same five named values as in
        // animateTransform.
        PropertyValuesHolder angle = PropertyValuesHolder.ofFloat("angle", 0, 0);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY);

        animator.setDuration(300);
        animator.setValues(transX, transY, angle, scaleX, scaleY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    float transX = (Float) animation.getAnimatedValue("transX");
                    float transY = (Float) animation.getAnimatedValue("transY");
                    float angle = (Float) animation.getAnimatedValue("angle");
                    float scaleX = (Float) animation.getAnimatedValue("scaleX");
                    float scaleY = (Float) animation.getAnimatedValue("scaleY");

                    listener.onTransform(transX, transY, scaleX, scaleY);
                }
            }
        });
    }

    /**
     * Receives the current translation and scale once per animation frame.
     */
    public interface TransformListener {
        void onTransform(float transX, float transY, float scaleX, float scaleY);
    }
}
