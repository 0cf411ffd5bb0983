package com.fenmevia.belribex.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The design library's bottom sheet, driven through fields: hideable and skipCollapsed are
 * applied at the next layout, state mirrors the sheet's state, and callback hears state changes
 * and slides (the slide also in pixels below the collapsed position).
 */
public class BottomSheetBehavior<V extends View> extends android.support.design.widget.BottomSheetBehavior<V> {
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(int newState);

        /** offset: the library's slide offset; slideOffset: px the sheet's top lies below its collapsed top. */
        public abstract void onSlide(float offset, float slideOffset);
    }

    public boolean hideable;
    public boolean skipCollapsed;
    public int state = STATE_COLLAPSED;
    public BottomSheetCallback callback;

    public BottomSheetBehavior() {
        listen();
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        listen();
    }

    private void listen() {
        setBottomSheetCallback(new android.support.design.widget.BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
                state = newState;
                if (callback != null) callback.onStateChanged(newState);
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
                if (callback == null) return;
                View parent = (View) sheet.getParent();
                int collapsedTop = parent.getHeight() - getPeekHeight();
                callback.onSlide(slideOffset, sheet.getTop() - collapsedTop);
            }
        });
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        setHideable(hideable);
        setSkipCollapsed(skipCollapsed);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /** The behavior set on view (in its layout as app:layout_behavior). */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof BottomSheetBehavior) {
            return (BottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        }
        throw new IllegalArgumentException("The view is not associated with this BottomSheetBehavior");
    }
}
