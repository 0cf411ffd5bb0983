package com.fenmevia.belribex.widget;

import android.support.v7.widget.RecyclerView;

/** When a paged list comes to rest between pages, scrolls it on to the nearest page. */
public class ScrollResetListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lm instanceof ScalePagerLayoutManager) {
            int dx = ((ScalePagerLayoutManager) lm).distanceToCurrentPage();
            if (dx != 0) recyclerView.smoothScrollBy(dx, 0);
        }
    }
}
