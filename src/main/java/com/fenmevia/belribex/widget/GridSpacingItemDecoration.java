/*
 * Adds equal gaps between the cells of a grid RecyclerView with spanCount columns, and optionally
 * around its outer edges as well. The column is taken as position % spanCount, so the offsets line
 * up only when every item spans one column.
 */
package com.fenmevia.belribex.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        if (position == RecyclerView.NO_POSITION) {
            position = parent.getChildLayoutPosition(view);
        }
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10, 20/20
            // and 10/30. The outer edges and the inner gaps are all 30, and every cell gives up
            // the same 40.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, spanCount 3 and spacing 30 give 0/20, 10/10 and 20/0: inner gaps of
            // 30, none at the sides, and 20 taken from each cell.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
