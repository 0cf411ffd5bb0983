package com.belribex.commons.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Scales an activity's density so that the screen is 360dp wide, whatever the device. */
public final class DensityFixer {
    private static final float DESIGN_WIDTH_DP = 360f;

    private DensityFixer() {
    }

    public static void initActivityDensity(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        int width = Math.min(appMetrics.widthPixels, appMetrics.heightPixels);
        float density = width / DESIGN_WIDTH_DP;
        float scaledDensity = density * (appMetrics.scaledDensity / appMetrics.density);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (160 * density);
    }
}
