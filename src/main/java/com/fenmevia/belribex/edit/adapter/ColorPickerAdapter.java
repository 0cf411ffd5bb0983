/*
 * Binds color swatches using two row layouts: items flagged isShowDivider get view type 1 and are
 * not bound at all, and every other entry gets type 0. A type-0 row with a null item shows an
 * empty placeholder icon with the select and lock markers hidden. A non-null item fills the swatch
 * with its color and shows the check and lock markers from its isSelect and isLock flags.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.ColorItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;

public final class ColorPickerAdapter extends BaseRecyclerAdapter<ColorItem> {

    @Override
    public final void initItemView(View view, int position) {

    }

    @Override
    public final void bindItem(int position, View view, int viewType, ColorItem item) {
        bindData(position, view, (ColorItem) item);
    }

    private void bindData(int position, View view, ColorItem item) {
        // Divider rows (type 1) have no views to fill, so binding is limited to swatch rows.
        if (resolveViewType(position) == 0) {
            ConstraintLayout childView = (ConstraintLayout) view.findViewById(R.id.ds);
            ImageView emptyView = (ImageView) view.findViewById(R.id.mp);
            View lockView = view.findViewById(R.id.n6);
            ImageView selectIcon = (ImageView) view.findViewById(R.id.nx);
            // A null entry is valid in the list and shows up as the empty slot below rather than
            // failing.
            if (item != null) {
                emptyView.setVisibility(View.INVISIBLE);
                // 底色
                childView.setBackgroundColor(item.color);
                if (item.isSelect) {
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                }
                // The lock marker uses GONE when hidden, while the select marker uses INVISIBLE.
                lockView.setVisibility(item.isLock ? View.VISIBLE : View.GONE);
            } else {
                lockView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                selectIcon.setVisibility(View.INVISIBLE);
                emptyView.setImageResource(R.drawable.l1);
            }
        }
    }


    @Override
    public final int resolveViewType(int position) {
        // A null entry falls through to type 0, which is how the empty slot gets the swatch layout
        // that bindData expects.
        if (items.get(position) != null && items.get(position).isShowDivider) {
            return 1;
        }
        return 0;
    }

    public ColorPickerAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.gs),
                new ItemViewType(1, R.layout.g3)
        };
    }

}
