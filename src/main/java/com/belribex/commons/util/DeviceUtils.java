package com.belribex.commons.util;

import android.content.Context;
import android.content.res.Configuration;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** True on large and extra-large screens. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
