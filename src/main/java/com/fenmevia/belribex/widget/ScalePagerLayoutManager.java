package com.fenmevia.belribex.widget;

import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal pages, each widthRatio of the list's width, the current one centred. Page centres lie
 * (page width + pageMargin - offset) apart, so neighbours peek in at the sides; a page shrinks
 * towards minScale as it moves one step away from the middle.
 */
public class ScalePagerLayoutManager extends ViewPagerLayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    private final float widthRatio;
    private final int pageMargin;
    private final float minScale;
    private final int offset;
    private int scrollX;

    public ScalePagerLayoutManager(float widthRatio, int pageMargin, float minScale, int offset) {
        this.widthRatio = widthRatio;
        this.pageMargin = pageMargin;
        this.minScale = minScale;
        this.offset = offset;
    }

    private int pageWidth() {
        return (int) (getWidth() * widthRatio);
    }

    /** Distance between neighbouring page centres, in px. */
    int spacing() {
        return Math.max(1, pageWidth() + pageMargin - offset);
    }

    private int maxScroll() {
        return Math.max(0, getItemCount() - 1) * spacing();
    }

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
            scrollX = 0;
            return;
        }
        scrollX = Math.min(scrollX, maxScroll());
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth(), pageWidth = pageWidth(), spacing = spacing();
        for (int i = 0; i < getItemCount(); i++) {
            int left = (width - pageWidth) / 2 + i * spacing - scrollX;
            if (left + pageWidth < 0 || left > width) continue;
            View page = recycler.getViewForPosition(i);
            addView(page);
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            page.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layoutDecorated(page, left, getPaddingTop(), left + pageWidth, getPaddingTop() + height);
            float distance = Math.min(1f, Math.abs(i * spacing - scrollX) / (float) spacing);
            float scale = 1f - (1f - minScale) * distance;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
        recycler.clear();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(maxScroll(), scrollX + dx));
        int consumed = target - scrollX;
        scrollX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int getCurrentPosition() {
        return Math.round(scrollX / (float) spacing());
    }

    /** px from the current scroll to the page nearest the middle being centred. */
    int distanceToCurrentPage() {
        return getCurrentPosition() * spacing() - scrollX;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollX = Math.max(0, Math.min(maxScroll(), position * spacing()));
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return -(position * spacing() - scrollX);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(targetPosition * spacing() > scrollX ? 1f : -1f, 0f);
    }
}
