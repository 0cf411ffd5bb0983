package com.belribex.commons.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device facts read from the configuration.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** True on screens of the large size class or bigger. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
