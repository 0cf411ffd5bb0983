/*
 * Scrolls a list with a linear layout manager so that the given item's start edge sits halfway
 * across the usable width. It returns without scrolling when the view, a linear layout manager,
 * the adapter or a position inside the adapter's range is missing.
 */
package com.fenmevia.belribex.pins.render;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class RecyclerCenterHelper {
    public static void scrollToPositionCentered(RecyclerView recyclerView, int pos, float paddingStart,
                                                float paddingEnd) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                || recyclerView.getAdapter() == null) {
            return;
        }
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (pos < 0 || pos >= adapter.getItemCount()) {
            return;
        }
        // Usable width is the view width minus its own padding and the two extra insets, clamped
        // at 0. For example, 1080 - 0 - 0 - 40 - 40 = 1000 gives an offset of 500 pixels, and a
        // view not yet laid out (width 0) gives 0.
        final int availableSpace = (int) Math.max(
                0,
                recyclerView.getWidth()
                        - recyclerView.getPaddingLeft()
                        - recyclerView.getPaddingRight()
                        - paddingStart
                        - paddingEnd);
        final int offset = availableSpace / 2;
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, offset);
    }
}
