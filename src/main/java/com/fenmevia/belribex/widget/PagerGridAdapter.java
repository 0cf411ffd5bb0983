/*
 * Splits items into pages of pageSize, and shows each page as a vertical RecyclerView grid of
 * spanCount columns whose cells the subclass fills through bindItem. createView reuses a recycled
 * grid and its adapter when one is passed in, so only the page's sublist is swapped. items,
 * pageSize and spanCount are public and must be set before the pager asks for pages, and pageSize
 * must be positive.
 */
package com.fenmevia.belribex.widget;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;

import java.util.List;

public abstract class PagerGridAdapter<T extends Object> extends ViewPagerAdapter {
    public int spanCount;
    public List<T> items;
    public int pageSize;

    private int layoutRes = R.layout.li;

    @Override public final Object createItemKey(int position) {
        return getPageItems(position);
    }

    @Override public final View createView(int position, View convertView, final ViewGroup container) {

        final Context context = container.getContext();

        RecyclerView recyclerView = (RecyclerView) convertView;
        if (convertView == null) {
            recyclerView = new RecyclerView(container.getContext());

            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setHasFixedSize(true);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        @SuppressWarnings("ConstantConditions")
        BaseRecyclerAdapter<T> adapter = (BaseRecyclerAdapter<T>) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new BaseRecyclerAdapter<T>(context) {

                @Override public ItemViewType[] getViewTypes() {
                    return new ItemViewType[]{
                            new ItemViewType(0, layoutRes)
                    };
                }

                @Override public int resolveViewType(int position) {
                    return 0;
                }

                @Override public void initItemView(View itemView, int viewType) {

                }

                @Override public void bindItem(int position, View itemView, int viewType, T item) {
                    GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
                    // Cell height is the container width divided by spanCount, which makes cells
                    // square when the grid spans the container: 1080 px and 4 columns give 270 px.
                    // The measured width is read at bind time, so a container not yet measured
                    // gives height 0.
                    layoutParams.height = container.getMeasuredWidth() / spanCount;
                    itemView.setLayoutParams(layoutParams);

                    PagerGridAdapter.this.bindItem(itemView, item);
                }
            };

            recyclerView.setAdapter(adapter);
        }

        List<T> newItems = getPageItems(position);
        adapter.setItems(newItems, true);

        return recyclerView;
    }

    @Override public final int getCount() {
        // Rounds up so that a partial page counts: 10 items with pageSize 8 give ceil(1.25) = 2
        // pages. A null list gives 0.
        return items == null ? 0 : (int) Math.ceil(items.size() / (float) pageSize);
    }

    private List<T> getPageItems(int position) {
        int fromIndex = position * pageSize;
        int toIndex = fromIndex + pageSize;
        // Clamps the last page, so page 1 of 10 items with pageSize 8 is subList(8, 10). subList
        // returns a view backed by items, so structural changes to items leave pages already
        // created in an undefined state.
        if (toIndex >= items.size()) {
            toIndex = items.size();
        }

        return items.subList(fromIndex, toIndex);
    }

    public abstract void bindItem(View itemView, T item);
}
