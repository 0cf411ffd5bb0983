/*
 * Shows filters in a RecyclerView through FilterListAdapter and turns the adapter's callbacks into
 * calls on an outer FilterSelectListener. onCreateView builds the adapter through onViewClick,
 * loads it and registers the fragment; onReload then reloads the adapter whenever
 * FilterManageActivity notifies. In original mode, tapping a locked filter opens its category's
 * web page, at most once per IntervalTimer interval. Every other tap reports whether the selection
 * changed and then moves the adapter's selection to the tapped item.
 */
package com.fenmevia.belribex.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.FilterManageActivity;
import com.fenmevia.belribex.edit.adapter.FilterListAdapter;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.util.AppPreferences;

/**
 * Filter list that refreshes itself through FilterManageActivity's listener list; the registration
 * is removed again in onDestroyView.
 */
public class FilterListFragment extends BaseFragment implements FilterManageActivity.FilterManageListener {
    /**
     * Created in onViewClick and null before then, which is why onDestroyView checks it.
     */
    public FilterListAdapter adapter;
    /**
     * Optional receiver of selection events; every call on it is guarded against null.
     */
    public FilterSelectListener listener;
    /**
     * Handed to the adapter once when the view is built, then cleared so it is not applied a
     * second time.
     */
    private Bitmap pendingBitmap;
    private RecyclerView recyclerView;

    public static FilterListFragment newInstance() {
        FilterListFragment filterListFragment = new FilterListFragment();
        // The fragment always gets an arguments bundle, even though it is empty.
        filterListFragment.setArguments(new Bundle());
        return filterListFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eo, container, false);
        // Must come first, because it creates the adapter that the next two lines use.
        onViewClick(view);
        // This is the first load; onReload passes true instead.
        adapter.reload(false);
        FilterManageActivity.addListener(this);
        return view;
    }

    @Override
    public final void onViewClick(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.vp);
        this.adapter = new FilterListAdapter(getContext());
        this.adapter.bindRecyclerView(this.recyclerView);
        if (this.pendingBitmap != null) {
            this.adapter.setSourceBitmap(this.pendingBitmap);
            this.pendingBitmap = null;
        }
        // Starts with nothing selected: empty category and filter ids, and position -1.
        this.adapter.selectFilter("", "", false, -1, false);
        this.adapter.listener = new FilterListAdapter.FilterCallback() {
            // The timer belongs to this callback object, so every locked-filter tap in this view
            // is compared against the same last tick.
            private IntervalTimer timer = new IntervalTimer();

            @Override
            public final void onNoneSelected() {
                android.support.v4.app.FragmentActivity activity = getActivity();
                // getInstance is called with the activity before the static getFilterStoreUrl is
                // read; keep that order.
                AppPreferences.getInstance(getActivity());
                WebActivity.start(activity, AppPreferences.getFilterStoreUrl());
            }

            @Override
            public final void onOriginalSelected(boolean isOriginal) {
                // The outer listener is told about the change before the adapter's selection is
                // cleared.
                if (FilterListFragment.this.listener != null) {
                    FilterListFragment.this.listener.onSelectionChanged();
                }
                FilterListFragment.this.adapter.selectFilter("", "", false, -1, isOriginal);
            }

            @Override
            public final void onFilterSelected(FilterItem item, int filterPosition, boolean isOriginal) {
                // A locked filter is diverted only in original mode; otherwise it is handled like
                // any other filter below.
                if (isOriginal && FilterListFragment.this.adapter.isLocked(item)) {
                    boolean conflict = false;
                    IntervalTimer intervalTimer = this.timer;
                    long currentTimeMillis = System.currentTimeMillis();
                    // A tap is a conflict when it comes within one interval of the previous tick.
                    // With a 1000 ms interval, taps 400 ms apart make the second one a conflict.
                    // lastTickTime is updated even on a conflict, so a run of quick taps keeps
                    // being suppressed.
                    if (currentTimeMillis - intervalTimer.lastTickTime < intervalTimer.interval) {
                        conflict = true;
                    }
                    intervalTimer.lastTickTime = currentTimeMillis;
                    if (!conflict) {
                        FilterCategory fc = item.getCategory();
                        // A filter with no category opens nothing.
                        if (fc != null) {
                            WebActivity.start(getActivity(), fc.getH5Url());
                        }
                    }
                } else {
                    FilterListAdapter filterListAdapter = FilterListFragment.this.adapter;
                    // changed is false only when the tapped item equals the currently selected
                    // filter and the position is real; any other tap reports true.
                    if (item.equals(filterListAdapter.findFilter(filterListAdapter.selectedCategoryId, filterListAdapter.selectedFilterId)) && filterPosition != -1) {
                        if (FilterListFragment.this.listener != null) {
                            FilterListFragment.this.listener.onFilterSelected(item, false, isOriginal);
                        }
                    } else if (FilterListFragment.this.listener != null) {
                        FilterListFragment.this.listener.onFilterSelected(item, true, isOriginal);
                    }
                    // A position of -1 reports the filter but leaves the adapter's selection where
                    // it is.
                    if (filterPosition != -1) {
                        FilterListFragment.this.adapter.selectFilter(item.getCategoryId(), item.getFilterId(), false, filterPosition, isOriginal);
                    }
                }
            }
        };
    }

    @Override
    public final void initView() {
        // Does the same load and registration as onCreateView.
        this.adapter.reload(false);
        FilterManageActivity.addListener(this);
    }

    @Override
    public final void onReload() {
        // Called through FilterManageListener; passes true, unlike the first load.
        this.adapter.reload(true);
    }

    @Override
    public final void onDestroyView() {
        // The adapter is null if the view was never created.
        if (this.adapter != null) {
            this.adapter.release();
        }
        super.onDestroyView();
        // Unregistering stops onReload from reaching an adapter that has already been released.
        FilterManageActivity.removeListener(this);
    }

    public interface FilterSelectListener {
        /**
         * changed is false when the tapped filter was already selected.
         */
        void onFilterSelected(FilterItem filterItem, boolean changed, boolean isOriginal);

        void onSelectionChanged();
    }
}
