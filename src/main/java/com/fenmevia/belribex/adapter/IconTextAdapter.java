/*
 * Binds a single-type list of icon-and-label items in which at most one row, chosen by
 * selectedPosition, is highlighted. Each row's border view gets a two-state rounded background
 * built once. bindItem then toggles that view's selected state and swaps the icon between its
 * selected and normal drawables.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.IconItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.DrawableBuilder.StateListBuilder;

/**
 * selectedPosition starts at -1, which matches no row, so nothing is highlighted. It is a plain
 * field, so the adapter must be notified after it changes before rows redraw.
 */
public final class IconTextAdapter extends BaseRecyclerAdapter<IconItem> {
    /**
     * The Selected position.
     */
    public int selectedPosition = -1;
    private Context context;

    /**
     * Instantiates a new Icon text adapter.
     *
     * @param context the context
     */
    public IconTextAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.ad)
        };
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View itemView, int viewType) {

    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, IconItem item) {
        switch (viewType) {
            case 0: {
                final Context context = itemView.getContext();
                final View borderView = ViewFinder.findOrCacheView(itemView, R.id.a6r);
                // The background is built only when the view has none, so a recycled row keeps the
                // drawable from its first bind instead of getting a new one each time.
                if (borderView.getBackground() == null) {
                    final StateListBuilder builder = new StateListBuilder();
                    final DrawableBuilder selectedShape = new DrawableBuilder();
                    selectedShape.shape = GradientDrawable.RECTANGLE;
                    selectedShape.solidColor = this.context.getResources().getColor(R.color.a1);
                    selectedShape.gradientColors = null;
                    final int selectedStrokeColor = this.context.getResources().getColor(R.color.a2);
                    selectedShape.strokeWidth = 0;
                    selectedShape.strokeColor = selectedStrokeColor;
                    // A 70dp corner radius, rounded to pixels by adding 0.5 and truncating; at
                    // density 2 that is 140 px.
                    selectedShape.cornerRadius = (int) (this.context.getResources().getDisplayMetrics().density * 70.0F + 0.5F);
                    final GradientDrawable selectedDrawable = selectedShape.build();
                    // The selected drawable is registered under state_selected, and the default
                    // drawable set below applies in every other state.
                    builder.states.add(new int[]{android.R.attr.state_selected});
                    builder.drawables.add(selectedDrawable);
                    final DrawableBuilder defaultShape = new DrawableBuilder();
                    defaultShape.shape = GradientDrawable.RECTANGLE;
                    defaultShape.solidColor = this.context.getResources().getColor(R.color.z);
                    defaultShape.gradientColors = null;
                    final int defaultStrokeColor = this.context.getResources().getColor(R.color.a0);
                    // A stroke of about 0.5dp: at density 3 that is 1.5 + 0.5 = 2 px and at
                    // density 1 it is 1 px, so from density 1 up it never rounds to zero.
                    defaultShape.strokeWidth = (int) (context.getResources().getDisplayMetrics().density * 0.5F + 0.5F);
                    defaultShape.strokeColor = defaultStrokeColor;
                    defaultShape.cornerRadius = (int) (this.context.getResources().getDisplayMetrics().density * 70.0F + 0.5F);
                    builder.defaultDrawable = defaultShape.build();
                    final StateListDrawable stateListDrawable = builder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        borderView.setBackground(stateListDrawable);
                    } else {
                        borderView.setBackgroundDrawable(stateListDrawable);
                    }
                }
                final TextView textView = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a62);
                // getResId is treated as a string resource id and resolved through the adapter's
                // context.
                textView.setText(this.context.getResources().getString(item.getResId()));
                final ImageView iconView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.jh);
                // Both branches set the icon and the selection flag, so a recycled row never keeps
                // the previous row's highlight.
                if (selectedPosition == position) {
                    iconView.setImageResource(item.getSelectedDrawableId());
                    borderView.setSelected(true);
                } else {
                    iconView.setImageResource(item.getNormalDrawableId());
                    borderView.setSelected(false);
                }
                break;
            }
            default:
                break;
        }
    }
}
