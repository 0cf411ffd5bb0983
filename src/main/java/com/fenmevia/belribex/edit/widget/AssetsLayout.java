/*
 * Stacks up to three overlapping children around its centre, each shifted horizontally by a fixed
 * dp amount. onMeasure shrinks the first child, and with three children the second, to a fixed
 * fraction of its declared size; onLayout then centres each child and shifts it, with the
 * arrangement chosen by child count. Its own size comes from the parent's measure spec, not from
 * its children.
 */
package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AssetsLayout extends ViewGroup {

    public AssetsLayout(Context context) {
        this(context, null);
    }

    public AssetsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssetsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // With two children the first gets 87.5% of its declared size; with three or more the
        // first gets 76.1% and the second 87.5%. Declared sizes must be exact pixels:
        // WRAP_CONTENT, -2, scales to (int)(-1.75) = -1, which is MATCH_PARENT.
        if (childCount <= 1) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        } else if (childCount == 2) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    // Padding is passed as 0, so this layout's padding does not reduce the
                    // children's space.
                    child.measure(getChildMeasureSpec(widthMeasureSpec, 0, (int) (lp.width * 0.875F))
                            , getChildMeasureSpec(heightMeasureSpec, 0, (int) (lp.height * 0.875F)));
                }
                else {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    child.measure(getChildMeasureSpec(widthMeasureSpec, 0, (int) (lp.width * 0.761F))
                            , getChildMeasureSpec(heightMeasureSpec, 0, (int) (lp.height * 0.761F)));
                }
                else if (i == 1) {
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    child.measure(getChildMeasureSpec(widthMeasureSpec, 0, (int) (lp.width * 0.875F))
                            , getChildMeasureSpec(heightMeasureSpec, 0, (int) (lp.height * 0.875F)));
                }
                else {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
        // View's default measuring sets this layout's size from the specs, taking their size in
        // exact and at-most modes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // With more than three children only the first three are positioned.
        if (childCount == 0) {
            return;
        } else {
            if (childCount == 1) {
                layoutOneChild();
            } else if (childCount == 2) {
                layoutTwoChildren();
            } else {
                layoutThreeChildren();
            }
        }
    }

    private void layoutOneChild() {
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        View child = getChildAt(0);
        int spareleft; // 左边剩下部分
        int spareTop;
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // Integer division gives any odd leftover pixel to the right and bottom.
        spareleft = (parentWidth - width)/2;
        spareTop = (parentHeight - height)/2;
        child.layout(spareleft, spareTop, spareleft + width, spareTop + height);
    }

    private void layoutTwoChildren() {
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        View child = getChildAt(0);
        int spareleft; // 左边剩下部分
        int spareTop;
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // After centring, the first child moves right 12.5 dp and the second left 7 dp, each
        // rounded: at density 2, 12.5 * 2 + 0.5 = 25.5 truncates to 25 px. The second is drawn on
        // top, being later in child order.
        spareleft = (parentWidth - width) / 2 + (int)(12.5F * getContext().getResources().getDisplayMetrics().density + 0.5F);
        spareTop = (parentHeight - height) / 2;
        child.layout(spareleft, spareTop, spareleft + width, spareTop + height);
        View second = getChildAt(1);
        int width2 = second.getMeasuredWidth();
        int height2 = second.getMeasuredHeight();
        int spare2left = (parentWidth - width2) / 2 - (int)(7 * getContext().getResources().getDisplayMetrics().density + 0.5F)  ;
        int spare2Top = (parentHeight - height2) / 2;
        second.layout(spare2left, spare2Top, spare2left + width2, spare2Top + height2);
    }

    private void layoutThreeChildren() {
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        View child = getChildAt(0);
        int spareleft; // 左边剩下部分
        int spareTop;
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // First child moves 23.5 dp right, second 6.5 dp right, third 13 dp left, all vertically
        // centred.
        spareleft = (parentWidth - width)/2 + (int)(23.5F * getContext().getResources().getDisplayMetrics().density + 0.5F);
        spareTop = (parentHeight - height)/2;
        child.layout(spareleft, spareTop, spareleft + width, spareTop + height);
        // 右边
        View second = getChildAt(1);
        width = second.getMeasuredWidth();
        height = second.getMeasuredHeight();
        spareleft = (parentWidth - width)/2 + (int)(6.5F * getContext().getResources().getDisplayMetrics().density + 0.5F);
        spareTop = (parentHeight - height)/2;
        second.layout(spareleft, spareTop, spareleft + width, spareTop + height);

        // 左边
        View third = getChildAt(2);
        width = third.getMeasuredWidth();
        height = third.getMeasuredHeight();
        spareleft = (parentWidth - width)/2 - (int)(13 * getContext().getResources().getDisplayMetrics().density + 0.5F);
        spareTop = (parentHeight - height)/2;
        third.layout(spareleft, spareTop, spareleft + width, spareTop + height);
    }


}
