package com.fenmevia.belribex.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A ViewPager that never swipes; pages change only by code. */
public class NoScrollViewPager extends CustomViewPager {
    public NoScrollViewPager(Context context) {
        this(context, null);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPagingEnabled(false);
    }
}
