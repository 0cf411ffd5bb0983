package com.fenmevia.belribex.pins.ui.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of PosterLayoutManager (missing class, written from its subclass): a horizontal row of
 * equal items, the item at the scroll offset centred. Items stand interval apart; before each
 * layout the subclass sets initialOffset (setUp), gives the interval (computeInterval) and styles
 * each item by its distance from the centre (transformView).
 */
public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {
    private final boolean reverseLayout;
    /** Scroll offset, in px, of the first layout. */
    protected int initialOffset;
    /** Width of one item, measured from the first child. */
    protected int itemSize;
    /** Distance between neighbouring items. */
    protected float interval;
    /** Left edge of the centred item. */
    protected int startSpace;
    private float offset = -1;

    public ViewPagerLayoutManager(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    protected abstract void setUp();

    protected abstract float computeInterval();

    protected abstract void transformView(View view, float offset);

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        itemSize = getDecoratedMeasuredWidth(first);
        recycler.recycleView(first);
        startSpace = (getWidth() - getPaddingLeft() - getPaddingRight() - itemSize) / 2;
        setUp();
        interval = computeInterval();
        if (offset < 0) offset = initialOffset;
        offset = Math.max(0, Math.min(offset, maxOffset()));
        fill(recycler);
    }

    private float maxOffset() {
        return (getItemCount() - 1) * interval;
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            float itemOffset = (reverseLayout ? -i : i) * interval - (reverseLayout ? -offset : offset);
            if (Math.abs(itemOffset) > getWidth()) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = getPaddingLeft() + startSpace + (int) itemOffset;
            int top = (getHeight() - getDecoratedMeasuredHeight(view)) / 2;
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view),
                    top + getDecoratedMeasuredHeight(view));
            transformView(view, itemOffset);
        }
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }


    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) return 0;
        float target = Math.max(0, Math.min(offset + (reverseLayout ? -dx : dx), maxOffset()));
        int consumed = (int) (target - offset);
        offset = target;
        fill(recycler);
        return reverseLayout ? -consumed : consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        offset = position * interval;
        requestLayout();
    }
}
