/*
 * CoordinatorLayout behavior that reports vertical nested scrolling inside the child's layout to
 * an OffsetListener, while adding no scroll handling of its own.
 */
package com.fenmevia.belribex.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class BottomOffsetBehavior extends CoordinatorLayout.Behavior<View> {
	private OffsetListener listener;

	public final void setListener(OffsetListener listener) {
		this.listener = listener;
	}

	public BottomOffsetBehavior() {
		super();
	}

	public BottomOffsetBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		// Ties this child's layout to any ViewPager sibling.
		return dependency instanceof ViewPager;
	}

	@Override
	public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
		// Accepts only nested scrolls on the vertical axis, so pre-scroll callbacks arrive only
		// for those.
		return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
		// Reports each step's raw dy before the scrolling view consumes it; the base class then
		// gets the same arguments.
		if (listener != null) {
			listener.onOffsetChanged(dy);
		}
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
	}

	public interface OffsetListener {

		void onOffsetChanged(float offset);

	}

}
