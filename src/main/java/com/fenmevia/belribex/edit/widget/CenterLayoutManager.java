/*
 * A LinearLayoutManager whose smooth scrolls bring the target item to the middle of the list
 * rather than the nearest edge, at a speed fixed per dp, and whose layout pass prints
 * IndexOutOfBoundsException instead of propagating it.
 */
package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Smooth-scrolls to the given position using a scroller that centres the target item.
    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        // Each call builds a new scroller; startSmoothScroll stops any one still running.
        startSmoothScroll(centerSmoothScroller);
    }

    // Layout pass that swallows IndexOutOfBoundsException instead of crashing.
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only printed, so the failed pass simply ends.
            e.printStackTrace();
        }
    }


    public static final class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        // Distance that moves the view's centre onto the box's centre.
        @Override
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int mode) {
            // Box 0..1000 and view 1200..1400 give 500 - 1300 = -800, moving the item left until
            // centred; the snap mode is ignored.
            return (boxEnd - boxStart)/2 + boxStart - ((viewEnd - viewStart)/2 + viewStart);
        }

        // Scroll speed per pixel, scaled by screen density.
        @Override
        protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel: at 480 dpi this is 1/6 ms, so 1000 px take about 167 ms,
            // which works out to 0.5 ms per dp on any density.
            return 80.0F / (float) displayMetrics.densityDpi;
        }
    }
}
