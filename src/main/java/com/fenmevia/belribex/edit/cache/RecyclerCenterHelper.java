/*
 * Scrolls a horizontal RecyclerView with a LinearLayoutManager so the item at a position is
 * centred. It assumes every item is viewWidth wide and that items start offset pixels after the
 * left padding. It returns without scrolling for a null view, no layout manager, a non-linear
 * manager, no adapter, or an out-of-range position. The scroll is posted to run later.
 */
package com.fenmevia.belribex.edit.cache;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class RecyclerCenterHelper {
    /**
     * 中心显示一个view
     * @param position view的位置
     * @param viewWidth view的宽度
     * @param offset 偏移像素
     */
    public static void scrollToCenter(final RecyclerView recyclerView, final int position, final float viewWidth, final float offset) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && recyclerView.getAdapter() != null) {
            if (position < 0 || position >= recyclerView.getAdapter().getItemCount()) {
                return;
            }
            recyclerView.getLayoutManager();
            float readHeaderSize = Math.max(0, recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - viewWidth - offset);
            final boolean smoothScroll = true;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // 滚动距离在执行时计算，使用当时的滚动偏移
                    float dx = position * viewWidth + viewWidth / 2 + recyclerView.getPaddingLeft() + offset - recyclerView.computeHorizontalScrollOffset() - recyclerView.getWidth() / 2.0f;
                    if (smoothScroll) {
                        // dx is truncated to whole pixels; a negative value scrolls left.
                        recyclerView.smoothScrollBy((int) dx, 0);
                    } else {
                        recyclerView.scrollBy((int) dx, 0);
                    }
                }
            });
        }
    }
}
