/*
 * Calls onLastPageReached when the scroll state changes while a ViewPagerLayoutManager sits on the
 * last adapter item or beyond it. It fires on every such state change, so it can run several times
 * in one gesture until setEnabled(false) is called. Other layout managers never trigger it.
 */
package com.fenmevia.belribex.widget;

import android.support.v7.widget.RecyclerView;

public abstract class LastPageScrollListener extends RecyclerView.OnScrollListener {
    private boolean enabled = true;

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    @Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

    @Override public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (!enabled) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ViewPagerLayoutManager) {
            RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
            // With no adapter or no items, count is -1, so any current position counts as the last
            // page.
            int count = (adapter != null ? adapter.getItemCount() : 0) - 1;
            if (((ViewPagerLayoutManager) layoutManager).getCurrentPosition() >= count) {
                onLastPageReached();
            }
        }
    }

    public abstract void onLastPageReached();
}
