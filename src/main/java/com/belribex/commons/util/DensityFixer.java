package com.belribex.commons.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen adaptation: gives every activity a density at which the screen is 360 dp wide, so
 * layouts in dp keep their proportions on any screen width.
 */
public final class DensityFixer {
    private static final float DESIGN_WIDTH_DP = 360f;

    private DensityFixer() {
    }

    public static void initActivityDensity(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        float density = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.scaledDensity = density * (appMetrics.scaledDensity / appMetrics.density);
        metrics.density = density;
        metrics.densityDpi = (int) (160 * density);
    }
}
