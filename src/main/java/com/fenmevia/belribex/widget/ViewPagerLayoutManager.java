package com.fenmevia.belribex.widget;

import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView layout that shows one page at a time. pageChangeListener hears when a drag
 * starts (onPageReleased) and which page the list settled on (onPageSelected).
 */
public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageReleased();
    }

    public OnPageChangeListener pageChangeListener;

    /** The page nearest the middle. */
    public abstract int getCurrentPosition();

    @Override
    public void onScrollStateChanged(int state) {
        if (pageChangeListener == null) return;
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            pageChangeListener.onPageReleased();
        } else if (state == RecyclerView.SCROLL_STATE_IDLE && getItemCount() > 0) {
            pageChangeListener.onPageSelected(getCurrentPosition());
        }
    }
}
