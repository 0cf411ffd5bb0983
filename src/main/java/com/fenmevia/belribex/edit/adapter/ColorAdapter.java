/*
 * Supplies rows for a color picker list, choosing per position between a swatch layout and a
 * divider layout. resolveViewType picks the layout from the item, and bindView calls it again to
 * choose how to fill the row. A null item gets the swatch layout and is drawn as the color plate
 * entry; other items copy their color, selection and lock flags onto an EditColorItemView.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.widget.EditColorItemView;
import com.fenmevia.belribex.entity.ColorItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;

public final class ColorAdapter extends BaseRecyclerAdapter<ColorItem> {

    public ColorAdapter(Context context) {
        super(context);
    }


    @Override
    public final ItemViewType[] getViewTypes() {
        // View type 0 maps to layout g1 and type 1 to g2, so resolveViewType must only return
        // these two codes.
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.g1)
                , new ItemViewType(1, R.layout.g2)
        };
    }

    @Override
    public final int resolveViewType(int position) {
        // A null entry has no isShowDivider flag to read, so it falls back to the swatch type 0.
        if (items.get(position) == null) {
            return 0;
        } else {
            return items.get(position).isShowDivider ? 1 : 0;
        }

    }

    @Override
    public final void initItemView(View convertView, int position) {

    }

    @Override
    public final void bindItem(int position, View convertView, int viewType, ColorItem data) {
        bindView(position, convertView, (ColorItem) data);
    }

    private void bindView(final int position, final View parent, ColorItem item) {
        // Recomputes the type rather than using the bound viewType; both come from resolveViewType
        // for the same position.
        if (resolveViewType(position) == 0) {
            EditColorItemView viewColor = (EditColorItemView) parent.findViewById(R.id.ke);
            // a null item is the color plate entry
            viewColor.setIsColorPlate(item == null);
            if (item != null) {
                viewColor.setColor(item.color);
                viewColor.setSelect(item.isSelect);
                viewColor.setLock(item.isLock);

            }
        } else {
            // The divider layout reuses id ke, found here as a plain View because only its
            // background is set.
            View ivDivider = parent.findViewById(R.id.ke);
            DrawableBuilder builder = new DrawableBuilder();
            builder.solidColor = Color.parseColor("#EDEFF2");
            builder.gradientColors = null;
            // Converts 50 dp to pixels, rounding half up: at density 3.0 this is 150.0 + 0.5,
            // truncated to 150.
            builder.cornerRadius = (int) (parent.getContext().getResources().getDisplayMetrics().density * 50.0F + 0.5F);
            GradientDrawable grab = builder.build();
            // setBackground exists only from API 16, so older releases use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ivDivider.setBackgroundDrawable(grab);
            } else {
                ivDivider.setBackground(grab);
            }
        }
    }
}
