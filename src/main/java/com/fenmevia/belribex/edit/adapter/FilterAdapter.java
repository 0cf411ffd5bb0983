/*
 * Lists editing tools as rows with an icon and a label, using the same row layout as
 * AdjustAdapter. FilterItem.createItems builds the fixed list. Binding shows or hides a badge view
 * from showBadge and draws items with enabled set to false at 40% opacity. Item ids do not follow
 * list order, so an item's id and its position are not the same thing.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public final class FilterAdapter extends BaseRecyclerAdapter<FilterAdapter.FilterItem> {
    public Context context;

    @Override
    public final void initItemView(View view, int position) {

    }

    @Override
    public final void bindItem(int position, View view, int viewType, FilterAdapter.FilterItem item) {
        bindData(view, (FilterItem) item);
    }

    /**
     * Static because it reads only the row view and the item. The badge view is set to GONE, not
     * INVISIBLE, when showBadge is false.
     */
    private static void bindData(View view, FilterItem item) {

        ImageView iconView = (ImageView) ViewFinder.findOrCacheView(view, R.id.mc);
        TextView nameView = (TextView) ViewFinder.findOrCacheView(view, R.id.a35);

        View divider = ViewFinder.findOrCacheView(view, R.id.nu);
        divider.setVisibility(item.showBadge ? View.VISIBLE : View.GONE);
        iconView.setImageResource(item.iconRes);
        nameView.setText(item.nameRes);
        // Disabled items are still bound with their icon and label, just faded to 0.4 alpha.
        view.setAlpha(item.enabled ? 1 : 0.4f);
    }

    public FilterAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.hg),
        };
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    /**
     * Each item pairs an id with icon and name resources; enabled and showBadge are mutable flags
     * read on every bind.
     */
    public static final class FilterItem {
        public int id;
        int iconRes;
        int nameRes;
        public boolean enabled;
        public String subtitle;
        public boolean showBadge;

        public final void setSubtitle(String text) {
            this.subtitle = text;
        }

        public final void setShowBadge(boolean show) {
            this.showBadge = show;
        }

        public FilterItem(int id, int iconRes, int nameRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            // New items start enabled and with no badge.
            this.enabled = true;
        }

        public final int getId() {
            return id;
        }

        /**
         * Builds a new list of 11 items on each call. The ids run from 1 to 12 with no 6, and they
         * are not in order: position 4 holds id 12 and the last position holds id 4.
         */
        public static List<FilterItem> createItems() {

            final List<FilterItem> items = new ArrayList<FilterItem>();
            items.add(new FilterItem(1, R.drawable.hv, R.string.j2));
            items.add(new FilterItem(2, R.drawable.kr, R.string.lc));
            items.add(new FilterItem(3, R.drawable.ii, R.string.k_));
            items.add(new FilterItem(5, R.drawable.jq, R.string.kx));
            items.add(new FilterItem(12, R.drawable.h4, R.string.hw));
            items.add(new FilterItem(7, R.drawable.hs, R.string.j3));
            items.add(new FilterItem(9, R.drawable.io, R.string.km));
            items.add(new FilterItem(10, R.drawable.jb, R.string.kr));
            items.add(new FilterItem(11, R.drawable.hr, R.string.i8));
            items.add(new FilterItem(8, R.drawable.kd, R.string.l8));
            items.add(new FilterItem(4, R.drawable.is, R.string.kn));
            return items;
        }
    }
}
