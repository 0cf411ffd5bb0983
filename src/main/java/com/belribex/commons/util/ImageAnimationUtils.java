package com.belribex.commons.util;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageAnimationUtils {
    private static final float DEFAULT_FPS = 24f;

    private ImageAnimationUtils() {
    }

    /** count frames of 1000/fps ms each; fps of 0 or less means 24 fps. */
    public static int[] createFrameDurations(float fps, int count) {
        int duration = Math.round(1000f / (fps > 0 ? fps : DEFAULT_FPS));
        int[] durations = new int[Math.max(count, 0)];
        java.util.Arrays.fill(durations, duration);
        return durations;
    }

    public static void startIfAnimatable(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof Animatable && !((Animatable) d).isRunning()) {
            ((Animatable) d).start();
        }
    }

    public static void stopIfAnimating(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof Animatable && ((Animatable) d).isRunning()) {
            ((Animatable) d).stop();
        }
    }
}
