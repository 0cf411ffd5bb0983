/*
 * Reports feed items as exposed or hidden while a RecyclerView scrolls. onScrolled keeps the first
 * and last visible positions current. At most once per 100 ms, it rechecks when the same item
 * stays first but its top has moved, and onScrollStateChanged rechecks once scrolling stops. Each
 * check measures how much of a target child inside the first and last visible items shows. It then
 * passes those items to the exposure listener of the adapter from getExposureTracker, and
 * isTrackingEnabled gates all of it.
 */
package com.fenmevia.belribex.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.FeedAdapter2;

public abstract class ItemExposureScrollListener extends RecyclerView.OnScrollListener {

    private boolean debug = false;

    /**
     * These positions are set in onScrolled. checkExposedItems uses their difference as the child
     * index of the last visible item.
     */
    private int firstVisiblePosition;

    private int lastVisiblePosition;
    private int lastTop = -1;
    private long lastCheckTime;
    private SwipeRefreshLayout refreshLayout;
    private float scaleFactor;

    public ItemExposureScrollListener(SwipeRefreshLayout refreshLayout, float scaleFactor) {
        this.refreshLayout = refreshLayout;
        this.scaleFactor = scaleFactor;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);
        if (!isTrackingEnabled()) {
            return;
        }
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // scroll over
                checkExposedItems(recyclerView);
                break;
        }

    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (debug) {
            new StringBuilder("onScroll: ").append(isTrackingEnabled());
        }

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Only LinearLayoutManager and its subclasses provide findFirstVisibleItemPosition. With
        // any other manager the positions are never updated.
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }

        int newFirstVisiblePosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        // This assumes the attached children are contiguous from the first visible one: first 5
        // with 4 children gives last 8. Positions update before the tracking check, so they stay
        // current while tracking is off.
        int numVisibleChildren = lm.getChildCount();
        boolean firstUnchanged = firstVisiblePosition == newFirstVisiblePosition; // 第一个可见项是否未变
        firstVisiblePosition = newFirstVisiblePosition;
        lastVisiblePosition = newFirstVisiblePosition + numVisibleChildren - 1;
        if (!isTrackingEnabled()) {
            return;
        }
        //防抖，阈值为100ms
        if (System.currentTimeMillis() - lastCheckTime > 100) {
            // When the first position changes, nothing is checked here and lastTop is not updated;
            // the idle callback covers that case. lastCheckTime below advances either way, so
            // events at 0, 50 and 120 ms are evaluated only at 0 and 120.
            if (firstUnchanged) {
                // first item
                View firstChild = recyclerView.getChildAt(0);
                if (firstChild != null) {
                    // 第一个可见项不变时，根据其顶部位置的变化判断是否需要重新检查
                    if (lastTop != firstChild.getTop()) {
                        checkExposedItems(recyclerView);
                    }
                    lastTop = firstChild.getTop();
                }
            }
            lastCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * 检查可视区域内的的子项
     *
     * @param recyclerView the recycler view
     */
    private void checkExposedItems(RecyclerView recyclerView) {
        if (recyclerView == null || !isTrackingEnabled() || getExposureTracker() == null) {
            return;
        }

        // calculate Threshold
        float appBarHeight = 50 * scaleFactor;

        View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            float topSize = computeVisibleRatio(recyclerView, firstView, appBarHeight);

            // Index of the last attached child: first 5 and last 8 give child 3.
            View lastView = recyclerView.getChildAt(lastVisiblePosition - firstVisiblePosition);

            if (lastView != null) {
                float bottomSize = computeVisibleRatio(recyclerView, lastView, appBarHeight);
                // Ratios of 0.25 or less count as hidden and 0.7 or more as exposed; values
                // between trigger nothing. For example, top 0.8 and bottom 0.5 expose only the
                // first view.
                if (topSize <= 0.25f) {
                    FeedAdapter2.ExposureListener listener = getExposureTracker().getExposureListener();
                    if (listener != null) {
                        listener.onHidden(firstView);
                    }
                } else if (topSize >= 0.7f) {
                    if (bottomSize <= 0.25) {
                        FeedAdapter2.ExposureListener listener = getExposureTracker().getExposureListener();
                        if (listener != null) {
                            listener.onHidden(lastView);
                        }
                    }
                    FeedAdapter2.ExposureListener listener = getExposureTracker().getExposureListener();
                    if (listener != null) {
                        listener.onExposed(firstView);
                    }
                }
                if (bottomSize <= 0.25) {
                    FeedAdapter2.ExposureListener listener = getExposureTracker().getExposureListener();
                    if (listener != null) {
                        listener.onHidden(lastView);
                    }
                } else if (bottomSize >= 0.7f) {
                    if (topSize <= 0.25f) {
                        FeedAdapter2.ExposureListener listener = getExposureTracker().getExposureListener();
                        if (listener != null) {
                            listener.onHidden(firstView);
                        }
                    }
                    FeedAdapter2.ExposureListener listener = getExposureTracker().getExposureListener();
                    if (listener != null) {
                        listener.onExposed(lastView);
                    }
                }
            }
        }
    }

    /**
     * Returns a ratio clamped to 0..1 for the target child, or 0 when the item lacks one, which
     * the caller treats as hidden. If the item runs past the list bottom, the ratio is (list
     * bottom − item top − threshold) / target height: bottom 1000, top 800, threshold 150, height
     * 200 gives 0.25. Otherwise it is (top + threshold + height) / height: a top of −400 gives
     * −50/200, clamped to 0.
     */
    private float computeVisibleRatio(RecyclerView recyclerView, View itemView, float threshold) {
        View targetView = itemView.findViewById(R.id.qs); // find target
        if (targetView != null) {
            int offset;
            boolean bottomInside; // item bottom is inside the list
            bottomInside = itemView.getBottom() <= recyclerView.getBottom();
            float viewHeight = targetView.getHeight(); // target height
            float targetValue = 0.0f; // target value
            if (!bottomInside) {
                offset = recyclerView.getBottom() - itemView.getTop(); // 可视区域的高度
                targetValue = offset - threshold; // target 移动的距离
            } else {
                targetValue = itemView.getTop() + (threshold + viewHeight);
            }

            float targetRatio = targetValue / viewHeight; // 可视比例
            if (targetRatio > 1) {
                targetRatio = 1;
            } else if (targetRatio < 0) {
                targetRatio = 0;
            }
            if (debug) {
                new StringBuilder("targetView : ").append(targetValue).append(" / ").append(viewHeight).append(" = ").append(targetRatio);
            }
            return targetRatio;
        }
        return 0.0f;
    }

    /**
     * Checked in each scroll callback and again inside checkExposedItems. When false, no exposure
     * callbacks fire.
     */
    public abstract boolean isTrackingEnabled();

    /**
     * When null, checks are skipped. Its getExposureListener may also return null, and each call
     * site guards that.
     */
    public abstract FeedAdapter2 getExposureTracker();
}
