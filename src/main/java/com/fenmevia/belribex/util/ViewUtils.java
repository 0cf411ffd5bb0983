package com.fenmevia.belribex.util;

import android.view.View;

/** Lays a screen's root view out below the status bar of a translucent-status-bar window. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void apply(View view) {
        if (view == null) return;
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), statusBar, view.getPaddingRight(), view.getPaddingBottom());
    }
}
