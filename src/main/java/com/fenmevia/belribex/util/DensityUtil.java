package com.fenmevia.belribex.util;

import android.content.Context;

/** dp/sp to pixel conversions. Callers use several names; the int forms round to the nearest pixel. */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dp2pxRadius(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float sp(Context context, float sp) {
        return spToPx(context, sp);
    }
}
