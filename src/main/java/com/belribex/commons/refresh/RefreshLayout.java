package com.belribex.commons.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container that also loads more: when its content is scrolled to the end, it
 * shows a small spinner at the bottom and calls the load-more listener once, until the caller
 * ends the page with setLoading(false).
 */
public class RefreshLayout extends BaseSwipeRefreshLayout {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private int loadMoreViewBottomPadding;
    private final ProgressBar loadMoreView;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::checkLoadMore;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMoreView = new ProgressBar(context);
        loadMoreView.setVisibility(View.GONE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadMoreView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setLoadMoreViewBottomPadding(int padding) {
        loadMoreViewBottomPadding = padding;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addLoadMoreView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addLoadMoreView();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    // Added after the content so that SwipeRefreshLayout keeps the content as its target.
    private void addLoadMoreView() {
        if (loadMoreView.getParent() == null && getChildCount() > 1) {
            addView(loadMoreView);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != loadMoreView && !child.getClass().getSimpleName().equals("CircleImageView")) {
                return child;
            }
        }
        return null;
    }

    private void checkLoadMore() {
        View content = content();
        if (onLoadMoreListener != null && loadMoreEnabled && !loading && !isRefreshing() && content != null
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            setLoading(true);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        loadMoreView.measure(spec, spec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = loadMoreView.getMeasuredWidth();
        int h = loadMoreView.getMeasuredHeight();
        int l = (getMeasuredWidth() - w) / 2;
        int b = getMeasuredHeight() - getPaddingBottom() - loadMoreViewBottomPadding;
        loadMoreView.layout(l, b - h, l + w, b);
    }
}
