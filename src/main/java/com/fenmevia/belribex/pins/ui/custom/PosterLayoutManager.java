/*
 * Lays out poster pages horizontally with a spacing derived from item size, scale factor and extra
 * space. The page nearest the center is enlarged up to scaleFactor, and the others fade toward
 * minAlpha.
 */
package com.fenmevia.belribex.pins.ui.custom;

import android.view.View;

/**
 * 海报LayoutManager
 */

public class PosterLayoutManager extends ViewPagerLayoutManager {
    private int pageOffset;
    private int extraSpace = 0;
    private float scaleFactor = 1.2f;
    private static float minAlpha = 0.5f;

    public PosterLayoutManager(int extraSpace, boolean reverseLayout) {
        super(reverseLayout);
        this.pageOffset = 0;
        this.extraSpace = extraSpace;
    }

    public PosterLayoutManager(int extraSpace) {
        this(extraSpace, false);
    }

    public PosterLayoutManager(int extraSpace, int pageOffset) {
        this(extraSpace, false);
        this.pageOffset = pageOffset;
    }

    public PosterLayoutManager(int extraSpace, int pageOffset, float scaleFactor) {
        this(extraSpace, false);
        this.pageOffset = pageOffset;
        this.scaleFactor = scaleFactor;
    }

    @Override
    protected void setUp() {
        initialOffset = pageOffset;
    }

    @Override
    protected float computeInterval() {
        // For example, itemSize 300, scaleFactor 1.2 and extraSpace 20 give 300 * 1.1 + 20 = 350,
        // truncated to int.
        return (int) (itemSize * ((scaleFactor - 1) / 2f + 1) + extraSpace);
    }

    @Override
    protected void transformView(View view, float offset) {
        float scale = scaleForPosition((int) offset + startSpace);
        view.setScaleX(scale);
        view.setScaleY(scale);

        // Alpha falls linearly from 1 at offset 0 to minAlpha at one interval and is clamped there
        // beyond it.
        float alpha = (minAlpha - 1) / interval * Math.abs(offset) + 1;
        view.setAlpha(alpha < minAlpha ? minAlpha : alpha);
    }

    private float scaleForPosition(int position) {
        // 拿到RecyclerView中心点位置
        final int midPoint = getWidth() - getPaddingRight()
                - getPaddingLeft() - itemSize;


        // 两边计算的坐标
        int center = midPoint / 2;
        int position2 = Math.abs(position - center);

        // This is the overlap with the centered slot, 0 once the distance reaches itemSize; with
        // itemSize 300, a distance of 150 gives an overlap of 150 and a scale of 1 + 0.2 / 300 *
        // 150 = 1.1.
        int currentItemWidth = itemSize - position2 > 0 ? itemSize - position2 : 0;

        // 根据放大比例及东去的距离计算我们应该的缩放比例
        float scale = 1 + ((scaleFactor - 1) / itemSize) * currentItemWidth;
        return scale;
    }
}
