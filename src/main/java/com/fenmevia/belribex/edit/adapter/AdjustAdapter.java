/*
 * Shows a horizontal row of image-adjustment tools, each with a two-state icon and a text label,
 * and highlights the row whose position equals selectedIndex. AdjustItem.createItems builds the
 * fixed tool list. Each item carries its own default, minimum, maximum and current value, and the
 * current value starts at the default. setupRecyclerView attaches this adapter to a horizontal
 * list. Binding sets the row's selected flag first, so both the icon state and the label color
 * follow selectedIndex. A change to selectedIndex shows up on a row the next time that row is
 * bound.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public final class AdjustAdapter extends BaseRecyclerAdapter<AdjustAdapter.AdjustItem> {
    /**
     * -1 matches no adapter position, so no row is highlighted until a caller sets it.
     */
    public int selectedIndex = -1;
    private Context context;

    @Override
    public final void initItemView(View view, int position) {

    }

    @Override
    public final void bindItem(int position, View view, int viewType, AdjustAdapter.AdjustItem item) {
        bindData(position, view, (AdjustItem) item);
    }

    private void bindData(int position, View view, AdjustItem item) {

        // On a ViewGroup, setSelected passes the flag down to the child views, so the icon's
        // StateListDrawable switches to its selected image. The text color below reads
        // view.isSelected(), so this line has to run before it.
        view.setSelected(position == selectedIndex);

        ImageView iconView = (ImageView) ViewFinder.findOrCacheView(view, R.id.mc);
        TextView nameView = (TextView) ViewFinder.findOrCacheView(view, R.id.a35);

        iconView.setImageDrawable(item.icon);
        nameView.setText(item.textRes);

        // Picks one of two fixed ARGB colors by selected state; it gives the same result as the
        // selection check two lines up.
        nameView.setTextColor(view.isSelected() ? 0xFFFF6982 : 0xFF929296);
    }

    public AdjustAdapter(Context context) {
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

    public final void setupRecyclerView(RecyclerView recyclerView) {
        // Horizontal and not reversed, so items appear left to right in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Holds one adjustment's icon, label and numeric range; value is the mutable current setting
     * and is meant to stay within minValue..maxValue.
     */
    public static final class AdjustItem {
        public String name;
        Drawable icon;
        int textRes;
        public float defaultValue;
        public float minValue;
        public float maxValue;
        public float value;

        private AdjustItem(Context context, String name, int iconNormalRes, int iconActivatedRes, int textRes,
                           float defaultValue, float minValue, float maxValue) {
            StateListDrawable listDrawable = new StateListDrawable();
            // The negated attribute matches any state that is not selected. The two entries
            // exclude each other, so their order in the StateListDrawable does not change which
            // icon is shown.
            listDrawable.addState(new int[]{-android.R.attr.state_selected}, context.getResources().getDrawable(iconNormalRes));
            listDrawable.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(iconActivatedRes));

            this.name = name;
            this.icon = listDrawable;
            this.textRes = textRes;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
            // Every item starts at its default value.
            this.value = defaultValue;
        }

        /**
         * Builds a new list on each call, in display order. Exposure, warmth and vignette run from
         * -1 to 1 with a default of 0. Contrast and saturation run from 0 to 2 with a default of
         * 1. The other four run from 0 to 1 with a default of 0.
         */
        public static List<AdjustItem> createItems(Context context) {
            final List<AdjustItem> items = new ArrayList<AdjustItem>();
            items.add(new AdjustItem(context, "edit_adjust_exposure", R.drawable.h7, R.drawable.h8, R.string.hz, 0, -1, 1));
            items.add(new AdjustItem(context, "edit_adjust_structure", R.drawable.hk, R.drawable.hl, R.string.i4, 0, 0, 1));
            items.add(new AdjustItem(context, "edit_adjust_contrast", R.drawable.h5, R.drawable.h6, R.string.hy, 1, 0, 2));
            items.add(new AdjustItem(context, "edit_adjust_saturation", R.drawable.hc, R.drawable.hd, R.string.i2, 1, 0, 2));
            items.add(new AdjustItem(context, "edit_adjust_warmth", R.drawable.ho, R.drawable.hp, R.string.i6, 0, -1, 1));
            items.add(new AdjustItem(context, "edit_adjust_grain", R.drawable.ha, R.drawable.hb, R.string.i1, 0, 0, 1));
            items.add(new AdjustItem(context, "edit_adjust_fade", R.drawable.h9, R.drawable.h_, R.string.i0, 0, 0, 1));
            items.add(new AdjustItem(context, "edit_adjust_vignette", R.drawable.hm, R.drawable.hn, R.string.i5, 0, -1, 1));
            items.add(new AdjustItem(context, "edit_adjust_sharpen", R.drawable.he, R.drawable.hf, R.string.i3, 0, 0, 1));
            return items;
        }
    }
}
