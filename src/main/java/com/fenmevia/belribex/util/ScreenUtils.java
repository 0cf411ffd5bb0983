/*
 * Returns the screen width in pixels from the application's WindowManager, or -1 when that service
 * is unavailable.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.fenmevia.belribex.BelribexApplication;

public final class ScreenUtils {
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) BelribexApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        // From API 17, getRealSize includes system decoration such as the navigation bar; older
        // versions use getSize, which excludes it.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }
}
